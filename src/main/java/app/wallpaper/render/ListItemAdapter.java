/*
 * Array adapter whose rows each pair an image with a text: getView inflates R.layout.listitem,
 * sets imageIds[position] on the image view and sets the item text on the check view.
 */
package app.wallpaper.render;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavex.planetspacklivewallpaper.R;

public final class ListItemAdapter extends ArrayAdapter<CharSequence>
{
  private int[] imageIds;

  public ListItemAdapter(Context context, CharSequence[] items, int[] imageIds)
  {
    super(context, R.layout.listitem, items);
    this.imageIds = imageIds;
  }

  public final View getView(int position, View convertView, ViewGroup parent)
  {
    // The constructor's context must be an Activity, because it is cast here to reach its layout
    // inflater; imageIds needs an entry for every item position.
    Activity activity = (Activity)getContext();
    View view = activity.getLayoutInflater().inflate(R.layout.listitem, parent, false);
    ((ImageView)view.findViewById(R.id.image)).setImageResource(this.imageIds[position]);
    ((TextView)view.findViewById(R.id.check)).setText((CharSequence)getItem(position));
    return view;
  }
}
