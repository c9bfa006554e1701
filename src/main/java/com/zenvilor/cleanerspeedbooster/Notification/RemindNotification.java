/*
 * Builds an auto-cancelling reminder notification whose text, button label and button action
 * depend on remindType, compared with PrefKeys.CLEAN_REMIND and BOOSTER_REMIND. Tapping the body
 * opens the main screen, and the button starts a cleaning service with a fixed action. The text is
 * drawn into bitmaps with the asset font, so both build methods rely on the context field set in
 * the constructor.
 */
package com.zenvilor.cleanerspeedbooster.Notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.zenvilor.cleaner.speed.booster.R;
import com.zenvilor.cleanerspeedbooster.Activity.MainActivity;
import com.zenvilor.cleanerspeedbooster.Service.CleanerCacheService;
import com.zenvilor.cleanerspeedbooster.Service.CleanerMemoryService;
import com.zenvilor.cleanerspeedbooster.cpu.NotificationHelper;
import com.zenvilor.cleanerspeedbooster.cpu.Utils;
import com.zenvilor.cleanerspeedbooster.preferences.PrefKeys;

public class RemindNotification extends NotificationCompat.Builder {
  private Context context;

  public RemindNotification(Context context, int remindType) {
    super(context, "com.coincast.app.LED_CHANNEL_ID");
    this.context = context;
    // From Android O on, a notification shows only on a registered channel.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) new NotificationHelper(context);

    RemoteViews contentView =
        new RemoteViews(context.getPackageName(), R.layout.notification_remind);

    //Intent for tapping the notification: open main activity
    Intent intent = new Intent(context, MainActivity.class);
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    this.setSmallIcon(R.drawable.ic_notification_app)
        .setAutoCancel(true)
        .setContentIntent(pendingIntent)
        .setCustomContentView(contentView)
        .setLights(Color.parseColor("#2979FF"), 600, 4000);

    contentView.setImageViewResource(R.id.img_icon_launcher, R.mipmap.ic_launcher);
    contentView.setImageViewBitmap(R.id.txt_notification, buildTextNotiRemind(remindType));

    // Only the two known types get a label; for any other value the button image is left as the
    // layout defines it.
    if (remindType == PrefKeys.BOOSTER_REMIND){
      contentView.setImageViewBitmap(R.id.txt_remind_notification_btn,
          buildTextNotiRemindButton("Booster"));
    } else if (remindType == PrefKeys.CLEAN_REMIND){
      contentView.setImageViewBitmap(R.id.txt_remind_notification_btn,
        buildTextNotiRemindButton("Clean"));
    }

    Intent cleanIntent;
    // Any type other than CLEAN_REMIND, unknown values included, goes to the memory service, just
    // as buildTextNotiRemind falls back to the booster strings.
    if (remindType == PrefKeys.CLEAN_REMIND)
      cleanIntent = new Intent(context, CleanerCacheService.class);
    else cleanIntent = new Intent(context, CleanerMemoryService.class);
    // Both services get the same action, which they can read from the start intent.
    cleanIntent.setAction("com.example.clean.CLEAN_AND_EXIT");
    // Both types share request code 0, but the target services differ, so each type keeps its own
    // pending intent.
    PendingIntent cleanPendingIntent =
        PendingIntent.getService(context, 0, cleanIntent, 0);

    // Container and button share one intent, so a tap anywhere on the button area starts the
    // service.
    contentView.setOnClickPendingIntent(R.id.layout_btn_remind_noti, cleanPendingIntent);
    contentView.setOnClickPendingIntent(R.id.button_remind_noti, cleanPendingIntent);
  }

  // remind type: use from PrefKeys
  public Bitmap buildTextNotiRemind(int remindType) {
    // Two lines of 14 sp text go on a 220 by 45 dp bitmap, spread about the vertical center by 1
    // sp on each side.
    int bitHeightPixel = (int) Utils.convertDpToPixel(45, context);
    int bitWidthPixel = (int) Utils.convertDpToPixel(220, context);
    int textSizePixel = (int) Utils.convertSpToPixel(14, context);
    int lineSpacingPixel = (int) Utils.convertSpToPixel(1, context);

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

    String part1, part2;
    if (remindType == PrefKeys.CLEAN_REMIND) {
      part1 = context.getString(R.string.noti_clean_remind_1);
      part2 = context.getString(R.string.noti_clean_remind_2);
    } else {
      part1 = context.getString(R.string.noti_booster_remind_1);
      part2 = context.getString(R.string.noti_booster_remind_2);
    }

    Rect textBound1 = new Rect();
    paint.getTextBounds(part1, 0, part1.length(), textBound1);
    int x1 = 0; // align left
    // The second baseline is one spacing below center plus part1's height, so the top of part2's
    // bounds sits roughly that spacing below center. Only part1 is measured, so this assumes both
    // lines are about equally tall.
    int y1 = (bitHeightPixel / 2) + lineSpacingPixel + textBound1.height();

    // The drawing order does not matter, because the two lines have fixed baselines and do not
    // overlap.
    canvas.drawText(part2, x1, y1, paint);
    // first line sits just above the vertical center
    canvas.drawText(part1, x1, (bitHeightPixel / 2) - lineSpacingPixel, paint);

    return bm;
  }

  /**
   * The button label is centered on a 60 by 34 dp bitmap.
   */
  public Bitmap buildTextNotiRemindButton(String label){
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
    paint.getTextBounds(label, 0, label.length(), bounds);
    int x = (bitWidthPixel / 2) - (bounds.width() / 2);
    // A baseline half the label height below center centers the label's bounds vertically.
    int y = (bitHeightPixel / 2) + (bounds.height() / 2);

    canvas.drawText(label, x, y, paint);
    return bm;
  }
}
