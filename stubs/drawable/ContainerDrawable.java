package drawable;

import android.graphics.drawable.Drawable;

// Stand-in for the drawable container whose animation runnable steps its enter/exit fade.
public abstract class ContainerDrawable extends Drawable {
    public abstract void animate(boolean schedule);
}
