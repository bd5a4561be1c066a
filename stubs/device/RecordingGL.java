// Stand-in for the GL device (not a renderer): GLSurfaceView never creates a surface off a real
// device, so the host calls the renderer with this GL10. It draws nothing; it hands out texture
// names, keeps which one is bound, which image was uploaded into each, and what each draw used.
package device;

import android.graphics.Bitmap;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public class RecordingGL implements InvocationHandler {
	/** The device whose context is current, as GLUtils uploads into it. */
	public static RecordingGL current;

	public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, this);
	/** Texture name to the image last uploaded into it. */
	public final Map<Integer, Bitmap> images = new HashMap<Integer, Bitmap>();
	/** The texture name bound at each glDrawElements since the last clear. */
	public final List<Integer> draws = new ArrayList<Integer>();
	private int bound;
	private int nextName = 1;

	public RecordingGL() {
		current = this;
	}

	public Object invoke(Object proxy, Method method, Object[] args) {
		String name = method.getName();
		if (name.equals("glGenTextures")) {
			int[] names = (int[]) args[1];
			// Names simply count up from 1 and are never freed.
			for (int i = 0; i < (Integer) args[0]; i++)
				names[(Integer) args[2] + i] = nextName++;
		} else if (name.equals("glBindTexture")) {
			// Ignores the target: one binding for all targets, where GL keeps one per target.
			bound = (Integer) args[1];
		} else if (name.equals("glDrawElements")) {
			draws.add(bound);
		} else if (name.equals("glClear")) {
			draws.clear();
		}
		return null;
	}

	/** Keeps a copy of the image that GLUtils uploads into the bound texture. */
	public void upload(Bitmap bitmap) {
		images.put(bound, bitmap.copy(bitmap.getConfig(), false));
	}
}
