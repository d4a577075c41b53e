package android.frame.camera;

/**
 * One image of the album picker; an empty path marks the take-photo cell.
 */
public class AlbumImage
{
	public String path;
	public String name;
	public long time;
	/**
	 * Selection state shown by the picker; every new image starts unselected.
	 */
	public boolean isChecked = false;

	public AlbumImage(String path, String name, long time)
	{
		this.path = path;
		this.name = name;
		this.time = time;
	}

	public void setChecked(boolean isChecked)
	{
		this.isChecked = isChecked;
	}
}
