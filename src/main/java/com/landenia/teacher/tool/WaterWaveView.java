/*
 * Self-running view that draws two filled sine waves over a white background: a translucent back
 * wave shifted by a quarter period, and a front wave in the theme colour. Each onDraw advances the
 * shared phase and schedules the next frame 30 ms later, so the animation keeps going while the
 * view is drawn. Both waves reuse one Path, which drawWave resets each time.
 */
package com.landenia.teacher.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.landenia.teacher.config.Config;

/**
 * 水波纹动画：两道波浪在屏幕下部不停流动，创建后自行播放
 */
public class WaterWaveView extends View {
	// 每帧间隔（毫秒）
	private static final long FRAME_DELAY = 30;
	private Paint backWavePaint = new Paint();
	private Paint frontWavePaint = new Paint();
	private Path path = new Path();
	// 波浪的相位，每帧前移
	private float phase = 0;

	public WaterWaveView(Context context) {
		super(context);
		backWavePaint.setAntiAlias(true);
		backWavePaint.setColor(0x6625B871);
		frontWavePaint.setAntiAlias(true);
		frontWavePaint.setColor(Config.DIALOG_THEME_COLOR);
		setBackgroundColor(0xFFFFFFFF);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		// 水面在高度的60%处，波高为高度的1/30，一屏宽一个波长
		float waterLevel = height * 0.6f;
		float amplitude = height / 30f;
		drawWave(canvas, backWavePaint, width, height, waterLevel, amplitude, phase + (float) Math.PI / 2);
		drawWave(canvas, frontWavePaint, width, height, waterLevel, amplitude, phase);
		// At 0.1 radians per 30 ms frame the phase moves about 3.3 rad/s, so one full wavelength
		// passes in roughly 1.9 s.
		phase += 0.1f;
		postInvalidateDelayed(FRAME_DELAY);
	}

	/**
	 * 画一道从水面到底部填满的正弦波
	 */
	private void drawWave(Canvas canvas, Paint paint, int width, int height,
			float waterLevel, float amplitude, float offset) {
		path.reset();
		// The path starts at the bottom-left corner so that the closed path fills everything under
		// the wave down to the bottom edge.
		path.moveTo(0, height);
		// The wave is sampled every 5 px. When width is not a multiple of 5, the last sample falls
		// short of the right edge, and lineTo(width, height) closes the gap.
		for (int x = 0; x <= width; x += 5) {
			float y = waterLevel + amplitude * (float) Math.sin(2 * Math.PI * x / width + offset);
			path.lineTo(x, y);
		}
		path.lineTo(width, height);
		path.close();
		canvas.drawPath(path, paint);
	}
}
