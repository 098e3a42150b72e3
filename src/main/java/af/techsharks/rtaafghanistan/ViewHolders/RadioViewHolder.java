/*
 * Binds a radio station row and toggles its play/stop icon on tap. When starting, it saves the
 * tapped row's position in the default shared preferences under pref_radio_key. It then sends the
 * play action to the RadioPlayer service on every tap.
 */
package af.techsharks.rtaafghanistan.ViewHolders;

import af.techsharks.rtaafghanistan.R;
import af.techsharks.rtaafghanistan.RadiosActivity;
import af.techsharks.rtaafghanistan.Utils.RadioPlayer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class RadioViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {

    public String path;
    /**
     * True after a start tap on this holder; reset to false by every bind and by a stop tap.
     */
    public Boolean streaming = false;
    public Context context;
    public TextView englishTextView;
    public TextView dariTextView;
    public ImageView imageImageView;
    public ImageView iconImageView;

    public RadioViewHolder(View view) {
        super(view);

        context = view.getContext();

        englishTextView = (TextView) view.findViewById(R.id.radio_title_english);
        dariTextView = (TextView) view.findViewById(R.id.radio_title_dari);
        imageImageView = (ImageView) view.findViewById(R.id.radio_image);
        iconImageView = (ImageView) view.findViewById(R.id.radio_icon);

        view.setOnClickListener(this);
    }

    public void setValues(RadiosActivity.Radio item) {

        // A recycled holder starts again as not streaming, with the play icon.
        setPause();
        this.path = item.path;

        englishTextView.setText(item.english);
        dariTextView.setText(item.dari);
        Resources res = context.getResources();
        // Drawables from one resource share state, so mutate lets this row's tint colour apply
        // without recolouring the icon in other rows.
        Drawable drawable = res.getDrawable(R.drawable.radio_icon);
        drawable.mutate().setColorFilter(item.color, PorterDuff.Mode.SRC_IN);
        imageImageView.setImageDrawable(drawable);
    }

    @Override
    public void onClick(View v) {

        // streaming reflects only this holder's own taps since it was bound. The same play action
        // is sent whether starting or stopping.
        if (streaming) {
            setPause();
        } else {
            setStart();
        }
        // Runs after setStart has stored the position, so the preference already holds the new row
        // when the service gets the intent.
        Intent radioIntent = new Intent(context, RadioPlayer.class);
        radioIntent.setAction("af.techsharks.rtaafghanistan.Utils.RadioPlayer.action.play");
        context.startService(radioIntent);
    }

    private void setPause() {

        streaming = false;
        iconImageView.setImageResource(R.drawable.ic_play_arrow_black_24dp);
    }

    private void setStart() {

        streaming = true;
        iconImageView.setImageResource(R.drawable.ic_stop_black_24dp);

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Stored as a string; for example, tapping the third row writes "2".
        editor.putString(context.getString(R.string.pref_radio_key), Integer.toString(getLayoutPosition()));
        // commit writes synchronously, so the value is on disk before onClick starts the service.
        editor.commit();
    }
}
