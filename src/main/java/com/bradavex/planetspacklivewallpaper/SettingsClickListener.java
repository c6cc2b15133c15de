/*
 * Click listener that starts the WallpaperSettings activity, using the OpenApp it holds as the
 * Intent's context.
 */
package com.bradavex.planetspacklivewallpaper;

import android.content.Intent;
import android.view.View;

final class SettingsClickListener
  implements View.OnClickListener
{
  final OpenApp app;
 
  SettingsClickListener(OpenApp openApp)
  {
    app = openApp;
  }

  public void onClick(View view)
  {
    app.startActivity(new Intent(app, WallpaperSettings.class));
  }
}
