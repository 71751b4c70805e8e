package com.zentero.qcoinpay.safeboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * 手机支付密码的显示框：六个格子，按安全键盘报告的位数画出圆点。框里只有位数，不含密码本身；
 * 点击它由使用者打开安全键盘。
 */
public class MobileKeyBoardEditView extends View {

    public static final int MAX_LENGTH = 6;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int length;

    public MobileKeyBoardEditView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        // The border is at least one pixel wide, and about 1dp on denser screens.
        borderPaint.setStrokeWidth(Math.max(1f, density));
        borderPaint.setColor(0xFFCCCCCC);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(0xFF333333);
        setBackgroundColor(Color.WHITE);
        setClickable(true);
    }

    // 已输入的位数（0 到 6）
    public void setLength(int length) {
        // The length is clamped, so -1 draws no dots and 9 draws six.
        this.length = Math.max(0, Math.min(MAX_LENGTH, length));
        invalidate();
    }

    public int getLength() {
        return length;
    }

    public void clear() {
        setLength(0);
    }

    public void refreshView() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        // The stroke is centred on the path. Insetting by half its width keeps the whole border
        // inside the view.
        float half = borderPaint.getStrokeWidth() / 2f;
        rect.set(half, half, w - half, h - half);
        canvas.drawRect(rect, borderPaint);
        // A 300px wide box has 50px cells, with dividers at 50, 100, 150, 200 and 250.
        float cell = w / (float) MAX_LENGTH;
        for (int i = 1; i < MAX_LENGTH; i++) {
            canvas.drawLine(cell * i, 0, cell * i, h, borderPaint);
        }
        // The radius is an eighth of the smaller of cell width and height. With 50px cells and a
        // 40px height it is 5px.
        float radius = Math.min(cell, h) / 8f;
        // Dots fill cells from the left, each centred in its cell.
        for (int i = 0; i < length; i++) {
            canvas.drawCircle(cell * i + cell / 2f, h / 2f, radius, dotPaint);
        }
    }
}
