package af.techsharks.rtaafghanistan.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * Gives Html.fromHtml a drawable for each image of a post's content. The drawable is empty until
 * Picasso has fetched the image off the main thread; the text is then laid out again to show it.
 */
public class ImageGetter implements Html.ImageGetter {

    private Context context;
    private TextView textView;

    public ImageGetter(Context context, TextView textView) {
        this.context = context;
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        RemoteDrawable drawable = new RemoteDrawable();
        Picasso.with(context).load(source).into(drawable);
        return drawable;
    }

    /**
     * Held by the text's image span, so Picasso's weak reference to the target stays valid as long
     * as the text is shown.
     */
    private class RemoteDrawable extends Drawable implements com.squareup.picasso.Target {

        private Drawable image;

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            image = new BitmapDrawable(context.getResources(), bitmap);
            // Scale down to the width of the text, keeping the aspect ratio
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int maxWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
            if (maxWidth > 0 && width > maxWidth) {
                height = height * maxWidth / width;
                width = maxWidth;
            }
            image.setBounds(0, 0, width, height);
            setBounds(0, 0, width, height);
            textView.setText(textView.getText());
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }

        @Override
        public void draw(Canvas canvas) {
            if (image != null) {
                image.draw(canvas);
            }
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
