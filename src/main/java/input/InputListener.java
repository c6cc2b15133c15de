package input;

/** Touches on the wallpaper, in surface pixels. */
public interface InputListener {
	/** A finger went down. */
	void onTouch(int x, int y, int pointer, int button);

	/** A finger that is down moved. */
	void onDrag(int x, int y, int pointer);
}
