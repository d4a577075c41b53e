/*
 * Draws a filled theme-colour circle centred in the view, then a white hook stroked over it. All
 * sizes are scaled from the radius.
 */
package android.frame.view;

import android.content.Context;
import android.frame.config.FrameConfig;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * 选中标记控件：主题色的圆里画一个白色的勾
 */
public class DrawHookView extends View {

	private Paint paint;

	/**
	 * Reused on every draw. reset clears the previous draw's segments, which would otherwise pile
	 * up.
	 */
	private Path hookPath = new Path();

	/**
	 * 圆的颜色
	 */
	private int circleColor;

	public DrawHookView(Context context) {
		super(context);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		// The colour is read once here, so a later FrameConfig.setThemeColor does not recolour
		// views that already exist.
		circleColor = FrameConfig.getInstance().getThemeColor();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Half the shorter side keeps the circle inside the view: a 40×30 view gets radius 15.
		float radius = Math.min(getWidth(), getHeight()) / 2f;

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(circleColor);
		canvas.drawCircle(cx, cy, radius, paint);

		// The hook's short stroke goes down from the left, the long one up to the right.
		hookPath.reset();
		hookPath.moveTo(cx - radius * 0.5f, cy);
		hookPath.lineTo(cx - radius * 0.1f, cy + radius * 0.4f);
		hookPath.lineTo(cx + radius * 0.5f, cy - radius * 0.35f);
		paint.setStyle(Paint.Style.STROKE);
		// The stroke is a fifth of the radius, so radius 15 draws a 3 px line with round ends.
		paint.setStrokeWidth(radius / 5);
		paint.setColor(Color.WHITE);
		canvas.drawPath(hookPath, paint);
	}
}
