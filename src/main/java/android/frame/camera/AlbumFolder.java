/*
 * Album folder record whose equals and hashCode depend only on path, ignoring case, so "/A" and
 * "/a" are equal and hash alike.
 */
package android.frame.camera;

import java.util.List;
import java.util.Locale;

public class AlbumFolder
{
	public String path;
	public String name;
	public AlbumImage cover;
	public List<AlbumImage> images;

	@Override
	public boolean equals(Object o)
	{
		try
		{
			AlbumFolder f = (AlbumFolder) o;
			return this.path.equalsIgnoreCase(f.path);
		}
		catch (ClassCastException e)
		{
			e.printStackTrace();
		}
		// Reached when o is not an AlbumFolder, falling back to identity.
		return super.equals(o);
	}

	@Override
	public int hashCode()
	{
		return path.toLowerCase(Locale.ROOT).hashCode();
	}


}
