/*
 * Callback that receives a list of image path strings through method.
 */
package android.frame.camera;

import java.util.List;

public interface CameraCallBack
{
	public void method(List<String> imagePaths);
}
