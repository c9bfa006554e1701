/*
 * Builds an ongoing notification whose custom layout shows RAM and storage usage and a booster
 * button. The constructor reads both percentages from Utils and sets the tap targets. It then
 * fills the layout with bitmaps from the three build methods, which need the context field set
 * first. Each bitmap is drawn on a canvas sized in dp and sp, so text and ring scale with screen
 * density.
 */
package com.zenvilor.cleanerspeedbooster.Notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.zenvilor.cleaner.speed.booster.R;
import com.zenvilor.cleanerspeedbooster.Activity.ChooseScanningBoostActivity;
import com.zenvilor.cleanerspeedbooster.Activity.SplashScreenActivity;
import com.zenvilor.cleanerspeedbooster.cpu.NotificationHelper;
import com.zenvilor.cleanerspeedbooster.cpu.Utils;

public class MemoryBoosterNotification extends NotificationCompat.Builder {
  private Context context;

  public MemoryBoosterNotification(Context context) {
    super(context, "com.coincast.app.QUIET_CHANNEL_ID");
    this.context = context;
    // From Android O on, a notification shows only on a registered channel.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) new NotificationHelper(context);

    int percentRam = Utils.getPercentRamUsage(context);
    int percentStorage = Utils.getPercentStorageUsage(context);

    RemoteViews contentView =
        new RemoteViews(context.getPackageName(), R.layout.notification_memory_booster);

    //Intent for tapping the notification: open splash screen
    Intent intent = new Intent(context, SplashScreenActivity.class);
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    // Ongoing and not auto-cancelled, so the notification stays after a tap and cannot be swiped
    // away.
    this.setSmallIcon(R.drawable.ic_notification_app)
        .setAutoCancel(false)
        .setContentIntent(pendingIntent)
        .setCustomContentView(contentView).setOngoing(true);

    contentView.setImageViewResource(R.id.img_icon_launcher, R.mipmap.ic_launcher);
    // Text goes in as bitmaps rather than strings so it can use the asset font, which a
    // RemoteViews text view cannot be given.
    contentView.setImageViewBitmap(R.id.circle_process_noti, buildProgressRamNoti(percentRam));
    contentView.setImageViewBitmap(R.id.txt_booster_notification,
        buildTextNotiBooster(percentRam + " % RAM | " + percentStorage + " % STORAGE"));
    contentView.setImageViewBitmap(R.id.txt_booster_notification_btn,
        buildTextNotiBoosterButton("Booster"));

    //Intent for the booster button: choose scanning boost activity
    Intent boostIntent = new Intent(context, ChooseScanningBoostActivity.class);
    // This uses the same request code 0 as the tap intent, but the target class differs, so the
    // system keeps the two pending intents apart.
    PendingIntent boostPendingIntent =
        PendingIntent.getActivity(context, 0, boostIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    // Container and button share one intent, so a tap anywhere on the button area opens the boost
    // screen.
    contentView.setOnClickPendingIntent(R.id.layout_btn_booster_noti, boostPendingIntent);
    contentView.setOnClickPendingIntent(R.id.button_booster_noti, boostPendingIntent);

  }

  /**
   * Draws a 40 dp gauge: the percent as centered text, an arc in the finished color sized by the
   * percent, and an arc in the unfinished color over the rest of the ring.
   */
  public Bitmap buildProgressRamNoti(int percentRam){
    int bitHeightPixel = (int) Utils.convertDpToPixel(40, context);
    int bitWidthPixel = (int) Utils.convertDpToPixel(40, context);
    int textSizePixel = (int) Utils.convertSpToPixel(13, context);

    Bitmap bm = Bitmap.createBitmap(bitWidthPixel, bitHeightPixel, Bitmap.Config.ARGB_8888);

    Canvas canvas = new Canvas(bm);
    Paint paint = new Paint();

    // get font
    paint.setTypeface(
        Typeface.createFromAsset(context.getAssets(), "fonts/UTM Avo.ttf"));
    paint.setAntiAlias(true);
    paint.setSubpixelText(true);
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(context.getResources().getColor(R.color.black));
    paint.setTextSize(textSizePixel);

    Rect bounds = new Rect();
    paint.getTextBounds(percentRam + "%", 0, (percentRam + "%").length(), bounds);
    // y is a baseline, so half the text height is added to bring the text's bounds onto the
    // vertical center.
    int x = (bitWidthPixel / 2) - (bounds.width() / 2);
    int y = (bitHeightPixel / 2) + (bounds.height() / 2);

    canvas.drawText(percentRam + "%", x, y, paint);

    // For example, 25 percent gives a sweep of 90 degrees.
    float arcAngleRam = percentRam / 100.0f * 360.0f;
    float strokeWidth = Utils.convertDpToPixel(3, context);
    // draw finished circle color
    Paint paintArc1 = new Paint();
    paintArc1.setColor(context.getResources().getColor(R.color.finish_color_progress_noti));
    paintArc1.setStyle(Paint.Style.STROKE);
    paintArc1.setAntiAlias(true);
    paintArc1.setStrokeWidth(strokeWidth);
    RectF rectf = new RectF();
    // The oval is inset by the full stroke width so the stroke, which straddles the outline, stays
    // inside the bitmap.
    rectf.set(strokeWidth, strokeWidth, bitWidthPixel - strokeWidth, bitHeightPixel - strokeWidth);
    // This equals 360 minus 1.8 times the percent, truncated to whole degrees, so the finished arc
    // is centered on angle 0 at 3 o'clock. For 50 percent, (int)(50 * 3.6 + 90) = 270, so the arc
    // runs from the top through the right side to the bottom.
    float startAngle = (int) ((100 - percentRam) * 3.6 + arcAngleRam / 2.0f);
    canvas.drawArc(rectf, startAngle, arcAngleRam, false , paintArc1);
    // draw unfinished circle color
    Paint paintArc2 = new Paint();
    paintArc2.setColor(context.getResources().getColor(R.color.unfinish_color_progress_noti));
    paintArc2.setStyle(Paint.Style.STROKE);
    paintArc2.setAntiAlias(true);
    paintArc2.setStrokeWidth(strokeWidth);
    // The unfinished arc starts 8 degrees past the finished arc's end and sweeps 344 minus the
    // finished sweep, leaving an 8 degree gap at each join. For 50 percent it runs from 458 to
    // 622, and 8 more degrees reach 630, which is 270 plus 360.
    canvas.drawArc(rectf, startAngle + arcAngleRam + 8, 344 - arcAngleRam, false , paintArc2);

    return bm;
  }

  /**
   * Draws one line of text left-aligned and vertically centered on a 200 by 45 dp bitmap; text
   * past the right edge is cut off.
   */
  public Bitmap buildTextNotiBooster(String text){
    int bitHeightPixel = (int) Utils.convertDpToPixel(45, context);
    int bitWidthPixel = (int) Utils.convertDpToPixel(200, context);
    int textSizePixel = (int) Utils.convertSpToPixel(13, context);

    Bitmap bm = Bitmap.createBitmap(bitWidthPixel, bitHeightPixel, Bitmap.Config.ARGB_8888);

    Canvas canvas = new Canvas(bm);
    Paint paint = new Paint();

    // get font
    paint.setTypeface(
        Typeface.createFromAsset(context.getAssets(), "fonts/UTM Avo.ttf"));
    paint.setAntiAlias(true);
    paint.setSubpixelText(true);
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(context.getResources().getColor(R.color.black));
    paint.setTextSize(textSizePixel);

    Rect bounds = new Rect();
    paint.getTextBounds(text, 0, text.length(), bounds);
    int x = 0;
    int y = (bitHeightPixel / 2) + (bounds.height() / 2);

    canvas.drawText(text, x, y, paint);
    return bm;
  }

  /**
   * Draws the label in white, centered the same way as the gauge text, on a 60 by 34 dp bitmap.
   */
  public Bitmap buildTextNotiBoosterButton(String text){
    int bitHeightPixel = (int) Utils.convertDpToPixel(34, context);
    int bitWidthPixel = (int) Utils.convertDpToPixel(60, context);
    int textSizePixel = (int) Utils.convertSpToPixel(13, context);

    Bitmap bm = Bitmap.createBitmap(bitWidthPixel, bitHeightPixel, Bitmap.Config.ARGB_8888);

    Canvas canvas = new Canvas(bm);
    Paint paint = new Paint();

    // get font
    paint.setTypeface(
        Typeface.createFromAsset(context.getAssets(), "fonts/UTM Avo.ttf"));
    paint.setAntiAlias(true);
    paint.setSubpixelText(true);
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(context.getResources().getColor(R.color.white));
    paint.setTextSize(textSizePixel);

    Rect bounds = new Rect();
    paint.getTextBounds(text, 0, text.length(), bounds);
    int x = (bitWidthPixel / 2) - (bounds.width() / 2);
    int y = (bitHeightPixel / 2) + (bounds.height() / 2);

    canvas.drawText(text, x, y, paint);
    return bm;
  }
}
