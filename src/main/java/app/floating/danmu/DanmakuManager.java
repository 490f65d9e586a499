/*
 * Turns DanmakuEntity records into styled DanmakuItem objects and hands them to a registered
 * TagCallback view through onTagAdded. Views are held through weak references, so the manager does
 * not keep a discarded view alive. Call registerView first, then addDanmaku for each message;
 * addDanmaku builds the item with buildItem, which uses drawableToBitmap for the sender's icon.
 * release tells every still-reachable view to release and then drops the view list and the
 * context, so a later addDanmaku does nothing.
 */
package app.floating.danmu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import androidx.core.content.ContextCompat;

import app.floatball.ImageDefaults;
import app.floatball.ResourceIds;
import app.report.voiceball.BulletScreenEvent;
import app.support.device.DensityUtil;
import app.support.device.FontLoader;
import app.ui.tag.listener.TagCallback;
import danmaku.model.DanmakuItem;

import com.example.ttchat_floating_ball.view.danmu.model.DanmakuEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public final class DanmakuManager {
    /**
     * Weak references to registered views, in registration order; release sets this to null, which
     * is why every method checks it.
     */
    public ArrayList<WeakReference<TagCallback>> viewRefs;
    public Context context;

    public DanmakuManager(Context context) {
        // Keeps the application context rather than the caller's, so the manager does not pin a
        // short-lived Activity.
        this.context = context.getApplicationContext();
        viewRefs = new ArrayList<>();
    }

    public void registerView(TagCallback viewItem) {

        // The view is cleared before it is stored; a null view still gets a reference added, and
        // that reference holds null.
        if (viewItem != null) {
            viewItem.clear();
        }

        if (viewRefs != null) {
            viewRefs.add(new WeakReference<>(viewItem));
        }
    }

    public void addDanmaku(DanmakuEntity data) {
        if (viewRefs != null) {
            // Only the first registered view ever receives items, and a view must be registered
            // first, because get(0) on an empty list throws IndexOutOfBoundsException.
            WeakReference<TagCallback> tagCallbackWeakReference= viewRefs.get(0);
            DanmakuItem item=buildItem(data);
            // The item is built even if the view has since been collected, and in that case it is
            // dropped.
            if (tagCallbackWeakReference!= null && tagCallbackWeakReference.get() != null) {
                tagCallbackWeakReference.get().onTagAdded(item);
            }
        }
    }

    public final DanmakuItem buildItem(DanmakuEntity data) {
        DanmakuItem item = new DanmakuItem();

        item.setType(1);

        item.label = data.getSender();
        item.iconPadding = DensityUtil.dpToPx(context, 6);
        item.bitmapHeight = DensityUtil.dpToPx(context, 24);
        item.verticalPadding = DensityUtil.dpToPx(context, 3);
        item.paddingLeft = item.paddingRight = DensityUtil.dpToPx(context, 6);
        item.setAlpha(3.5f);

        item.iconHeight = item.iconWidth = DensityUtil.dpToPx(context, 24);
        Drawable d=null;
        // Picks the icon by a case-insensitive match on the sender name; any other sender leaves
        // item.bitmap unset.
        if(data.getSender().equalsIgnoreCase("whatsapp")){
           d=ContextCompat.getDrawable(context,ImageDefaults.whatsappIcon);
        }else if(data.getSender().equalsIgnoreCase("telegram")){
            d=ContextCompat.getDrawable(context,ImageDefaults.telegramIcon);
        }else if(data.getSender().equalsIgnoreCase("messenger")){
            d=ContextCompat.getDrawable(context,ImageDefaults.messengerIcon);
        }
        // drawableToBitmap returns null for drawables that are neither bitmap nor nine-patch, so
        // item.bitmap can still be set to null here.
        if(d!=null){
            Bitmap bitmap=drawableToBitmap(d);
            item.bitmap = bitmap;
        }


        item.subTextColor = ContextCompat.getColor(context, ResourceIds.subTextColor);
        item.textSize = DensityUtil.dpToPxFloat(context, 10);
        item.textColor = ContextCompat.getColor(context, ResourceIds.textColor);

        item.text = data.getContent();
        item.subText = data.getTitle();

        item.gapWidth = DensityUtil.dpToPx(context, 4);

        item.subTypeface = FontLoader.loadPoppinsSemiBold(context);
        item.typeface = FontLoader.loadPoppinsRegular(context);

        item.icon = ContextCompat.getDrawable(context, ImageDefaults.danmakuDecoration);
        item.setVisible(true);
        // The callback stored here posts a BulletScreenEvent on the default EventBus, with the
        // item's label as its type; that label is the sender name set above.
        item.setDrawCache(dmItem -> {
            BulletScreenEvent bulletScreenEvent=new BulletScreenEvent();
            bulletScreenEvent.setType(dmItem.label);
            EventBus.getDefault().post(bulletScreenEvent);

        });
        return item;
    }




    public Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable returns its own bitmap. A nine-patch is drawn at its intrinsic size
        // into a new bitmap, which uses ARGB_8888 unless the drawable reports OPAQUE, in which
        // case RGB_565 without alpha is used.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }  else if (drawable instanceof NinePatchDrawable) {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),  drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
            return bitmap;
        } else {
            return null;
        }
    }

    public void release() {

        if (viewRefs != null) {
            for (WeakReference<TagCallback> viewRef : viewRefs) {
                if (viewRef != null) {
                    TagCallback view = viewRef.get();
                    if (view != null) {
                        view.release();
                    }
                }
            }

            // Clearing and nulling the list after the views are released means later calls store
            // and deliver nothing.
            viewRefs.clear();
            viewRefs = null;
        }
        context = null;
    }
}
