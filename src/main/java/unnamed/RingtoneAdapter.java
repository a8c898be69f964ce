package unnamed;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.fenvetix.pipvideomaker.R;

import java.io.IOException;
import java.util.List;

/**
 * Rows of the sound list. Each row's button previews its sound through the player the activity
 * shares with this adapter; only one sound plays at a time, and the playing row's button stops it.
 */
public class RingtoneAdapter extends BaseAdapter {
    private final List<RingtoneItem> items;
    private final MediaPlayer player;
    private final Context context;
    private int playingPosition = -1;

    public RingtoneAdapter(List<RingtoneItem> items, MediaPlayer player, Context context) {
        this.items = items;
        this.player = player;
        this.context = context;
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stop();
            }
        });
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ringtone_row, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.ringtone_name)).setText(items.get(position).getTitle());
        Button play = (Button) convertView.findViewById(R.id.ringtone_play);
        play.setText(position == playingPosition ? "Stop" : "Play");
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == playingPosition) {
                    stop();
                } else {
                    play(position);
                }
            }
        });
        return convertView;
    }

    private void play(int position) {
        player.reset();
        playingPosition = -1;
        try {
            AssetFileDescriptor afd = context.getAssets().openFd("ringtones/" + items.get(position).getFileName());
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            player.prepare();
            player.start();
            playingPosition = position;
        } catch (IOException e) {
            e.printStackTrace();
            player.reset();
        }
        notifyDataSetChanged();
    }

    /** Stops the preview, if one plays, and leaves the player idle. */
    public void stop() {
        player.reset();
        playingPosition = -1;
        notifyDataSetChanged();
    }
}
