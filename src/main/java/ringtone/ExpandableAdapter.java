/*
 * Drives a list of tones as a flat RecyclerView list in which each header row is followed by its
 * child rows. Expanding or collapsing moves those children between the data list and the header's
 * invisibleChildren, and allChildListViewStatus records which header positions are open. Header
 * rows play a raw resource through the static ActivityMain.mediaPlayer, remember it in
 * playingFileName, and redraw every row when playback stops or completes. Child rows call
 * setAsDefault, which stores the choice in Const and runs SetTone once permissions allow. Play
 * clicks may show an interstitial ad instead, counted by Const.clickCount.
 */
package ringtone;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.util.ArrayList;
import java.util.List;

public class ExpandableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list itself, not a copy; expand and collapse remove and insert rows in it
     * directly, so getItemCount and positions change with it.
     */
    private List<Item> data;
    Context _context;
    /**
     * One flag per data position at construction, true while the header at that position is
     * expanded; positions are read at click time, after earlier collapses may have shifted rows.
     */
    boolean[] allChildListViewStatus;
    public static final int HEADER = 0;
    public static final int CHILD = 1;
    /**
     * Static file name of the tone last started from a header; set to null on stop, and compared
     * with item.fileName on every bind to decide which row shows the pause icon.
     */
    public static String playingFileName;
    ActivityMain activity;
    AudioManager audioManager;
    AudioAttributes mPlaybackAttributes;
    AudioFocusRequest mFocusRequest;

    public ExpandableAdapter(ActivityMain context, List<Item> data) {
        this._context = context;
        this.data = data;
        // Sized once; the array never grows or shrinks as rows are removed or inserted later.
        allChildListViewStatus = new boolean[data.size()];
        activity = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = null;
        switch (viewType) {
            case HEADER:
                inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View headerView = inflater.inflate(R.layout.recycler_header, parent, false);
                holder = new ListHeaderViewHolder(headerView);
                break;

            case CHILD:
                inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View childView = inflater.inflate(R.layout.recycler_child, parent, false);
                holder = new ChildViewHolder(childView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Item item = data.get(position);
        switch (item.type) {
            case HEADER:
                final ListHeaderViewHolder itemControllerHeader = (ListHeaderViewHolder) holder;
                itemControllerHeader.rItem = item;
                itemControllerHeader.header_title.setText(item.displayName);

                // set play,pause icon
                itemControllerHeader.equalizer.stopBars();
                // Holders are recycled, so every bind resets to the stopped look first; only the
                // row whose fileName matches playingFileName while the player runs gets the
                // equalizer and pause icon back.
                itemControllerHeader.equalizer.setVisibility(View.GONE);
                itemControllerHeader.btn_play.setImageResource(R.drawable.ic_play);
                if (ActivityMain.mediaPlayer.isPlaying() && playingFileName.equals(item.fileName)) {
                    itemControllerHeader.equalizer.animateBars();
                    itemControllerHeader.equalizer.setVisibility(View.VISIBLE);
                    itemControllerHeader.btn_play.setImageResource(R.drawable.ic_pause);
                }

                // Toggles the group: a null invisibleChildren means its children are in data, so
                // the click collapses it; otherwise it reopens it after closing the open groups.
                itemControllerHeader.relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.invisibleChildren == null) {
                            item.invisibleChildren = new ArrayList<>();
                            int count = 0;
                            // The position comes from the holder's rItem rather than the bound
                            // position, since earlier collapses shift rows. Example: [H0, C, C,
                            // H1] with H0 clicked gives pos 0, removes rows 1 and 2, and reports
                            // notifyItemRangeRemoved(1, 2).
                            int pos = data.indexOf(itemControllerHeader.rItem);
                            while (data.size() > pos + 1 && data.get(pos + 1).type == CHILD) {
                                item.invisibleChildren.add(data.remove(pos + 1));
                                count++;
                            }
                            notifyItemRangeRemoved(pos + 1, count);
                            allChildListViewStatus[pos] = false;
                        } else {
                            // close other opened lists
                            // Bounded by data's current size too: it is shorter than at
                            // construction while a group handed in open is collapsed.
                            for (int i = 0; i < allChildListViewStatus.length && i < data.size(); i++) {
                                // Each header flagged open has its following CHILD rows moved into
                                // its invisibleChildren; removing them moves later headers up
                                // before the loop reaches later indexes.
                                Item rootObj = data.get(i);
                                if (allChildListViewStatus[i]) {
                                    rootObj.invisibleChildren = new ArrayList<>();
                                    int count = 0;
                                    int pos = i + 1;
                                    while (data.size() > pos && data.get(pos).type == CHILD) {
                                        rootObj.invisibleChildren.add(data.remove(pos));
                                        count++;
                                    }
                                    notifyItemRangeRemoved(pos, count);
                                    allChildListViewStatus[i] = false;
                                }
                            }
                            // Looked up only after the other groups have closed, since their
                            // removals move this header. Example: [H0, C, H1] with H0 open; H0's
                            // child goes, H1 moves from 2 to 1, and its children are inserted from
                            // 2.
                            int position = data.indexOf(itemControllerHeader.rItem);
                            int index = position + 1;
                            for(Item obj: item.invisibleChildren) {
                                data.add(index, obj);
                                index++;
                            }
                            // index ends one past the last inserted row, so the count is index -
                            // position - 1; position 1 with two children leaves index 4, count 2.
                            notifyItemRangeInserted(position + 1, index-position-1);
                            // null again marks the group as expanded, so the next click collapses
                            // it.
                            item.invisibleChildren = null;
                            allChildListViewStatus[position] = true;
                        }
                    }
                });

                // On completion every row is redrawn; the player no longer reports isPlaying, so
                // the playing row drops back to the play icon.
                class CompletionListener implements MediaPlayer.OnCompletionListener {
                    @Override
                    public void onCompletion(MediaPlayer mPlayer) {
                        notifyDataSetChanged();
                    }
                }

                itemControllerHeader.btn_play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Once an ad is loaded and the count has reached Const.adCount, this click
                        // only shows the ad and restarts the count at 1; playback is not toggled.
                        if (ActivityMain.interstitialAd.isAdLoaded() && (Const.clickCount >= Const.adCount)) {
                            ActivityMain.interstitialAd.show();
                            Const.clickCount = 1;
                        } else {
                            // A click on the row already playing stops it; clearing
                            // playingFileName and redrawing all rows makes no row match in
                            // onBindViewHolder.
                            if (ActivityMain.mediaPlayer.isPlaying() && playingFileName.equals(item.fileName)) {
                                playingFileName = null;
                                ActivityMain.mediaPlayer.stop();
                                itemControllerHeader.equalizer.stopBars();
                                itemControllerHeader.btn_play.setVisibility(View.VISIBLE);
                                ((ImageView) view).setImageResource(R.drawable.ic_play);
                                notifyDataSetChanged();
                            } else {
                                playingFileName = item.fileName;

                                audioManager = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);
                                // The old player is stopped and released before the static is
                                // replaced, so only one player runs and the rest of the app reads
                                // the new one.
                                if (ActivityMain.mediaPlayer != null) {
                                    ActivityMain.mediaPlayer.stop();
                                    ActivityMain.mediaPlayer.reset();
                                    ActivityMain.mediaPlayer.release();
                                }
                                // The raw resource name is the file name without its extension,
                                // e.g. "tone.mp3" looks up raw resource "tone".
                                int resourceId = _context.getResources().getIdentifier(playingFileName.substring(0, playingFileName.lastIndexOf('.')), "raw", _context.getPackageName());
                                ActivityMain.mediaPlayer = MediaPlayer.create(_context, resourceId);

                                // get audio focus
                                requestAudioFocus();

                                ActivityMain.mediaPlayer.start();
                                //display pause icon
                                ((ImageView) view).setImageResource(R.drawable.ic_pause);
                                // Attached after start; completion triggers the full redraw
                                // described in CompletionListener.
                                ActivityMain.mediaPlayer.setOnCompletionListener(new CompletionListener());
                                notifyDataSetChanged();
                            }
                            // Counts only clicks that toggled playback, not the one that showed
                            // the ad.
                            Const.clickCount++;
                        }
                    }
                });
                break;

            case CHILD:
                // cItem is refreshed on each bind; the row's listeners capture item, whose
                // fileName names the raw resource SetTone copies.
                final ChildViewHolder itemController = (ChildViewHolder) holder;
                itemController.cItem = item;
                itemController.relViewRingtone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The type codes are passed on to SetTone: the RingtoneManager types set
                        // the system tone, 104 starts the contact picker, and 105 matches no branch
                        // there.
                        setAsDefault(item.fileName, item.displayName, RingtoneManager.TYPE_RINGTONE, _context);
                    }
                });

                itemController.relViewAlarm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setAsDefault(item.fileName, item.displayName, RingtoneManager.TYPE_ALARM, _context);
                    }
                });

                itemController.relViewNotification.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setAsDefault(item.fileName, item.displayName, RingtoneManager.TYPE_NOTIFICATION, _context);
                    }
                });

                itemController.relativeViewContact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setAsDefault(item.fileName, item.displayName, 104, _context);
                    }
                });

                itemController.relativeViewShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setAsDefault(item.fileName, item.displayName, 105, _context);
                    }
                });
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is Item.type itself, which is why Items must use HEADER or CHILD.
        return data.get(position).type;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    // HeaderViewHolder Class
    private static class ListHeaderViewHolder extends RecyclerView.ViewHolder {
        /**
         * rItem is reassigned on each bind so the header click finds its group by object identity
         * in data.
         */
        public TextView header_title;
        public Item rItem;
        public RelativeLayout relativeLayout;
        public ImageView btn_play;
        EqualizerView equalizer;

        public ListHeaderViewHolder(View itemView) {
            super(itemView);
            header_title = itemView.findViewById(R.id.header_title);
            relativeLayout = itemView.findViewById(R.id.relativeFull);
            btn_play = itemView.findViewById(R.id.btn_play);
            equalizer = itemView.findViewById(R.id.equalizer_view);
        }
    }

    // ChildViewHolder Class
    private static class ChildViewHolder extends RecyclerView.ViewHolder {
        /**
         * Each RelativeLayout is one action on the child row, wired to setAsDefault with its own
         * type code in onBindViewHolder.
         */
        public Item cItem;
        public RelativeLayout relViewNotification;
        public RelativeLayout relViewAlarm;
        public RelativeLayout relViewRingtone;
        public RelativeLayout relativeViewContact;
        public RelativeLayout relativeViewShare;

        public ChildViewHolder(View itemView) {
            super(itemView);

            relViewNotification = itemView.findViewById(R.id.relativeViewNotification);
            relViewAlarm = itemView.findViewById(R.id.relativeViewAlaram);
            relViewRingtone = itemView.findViewById(R.id.relativeViewRingtone);
            relativeViewContact = itemView.findViewById(R.id.relativeContact);
            relativeViewShare = itemView.findViewById(R.id.relativeShare);
        }
    }

    /**
     * Saves file, name and type in Const first, whichever branch follows. From API 23, if the app
     * cannot write system settings, it still runs SetTone when WRITE_SETTINGS,
     * WRITE_EXTERNAL_STORAGE and WRITE_CONTACTS all report granted; otherwise an indefinite
     * Snackbar offers ActivityMain.GrantAllPermissions. Below API 23 it always runs SetTone. The
     * "" passed to execute is never read by doInBackground.
     */
    public void setAsDefault(String selFile, String selTone, int selType, Context context) {
        Const.selFile = selFile;
        Const.selTone = selTone;
        Const.selType = selType;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean settingsAllowed = Settings.System.canWrite(context);
            if (!settingsAllowed) {

                if ((ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED)
                        && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    new SetTone(selFile, selTone, selType, context).execute("");
                } else {
                    Snackbar.make(ActivityMain.mLayout, R.string.permission_msg, Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.grant, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ActivityMain.GrantAllPermissions();
                                }
                            }).setActionTextColor(ContextCompat.getColor(context, R.color.white)).show();
                }
            } else {
                new SetTone(selFile, selTone, selType, context).execute("");
            }
        } else {
            new SetTone(selFile, selTone, selType, context).execute("");
        }
    }

    /**
     * Needs audioManager already assigned; the play click does so just before calling. From API 26
     * it builds a media/music focus request that accepts delayed gain, otherwise it uses
     * STREAM_MUSIC; both listeners ignore focus changes. Returns true only for an immediate grant,
     * so a delayed grant yields false.
     */
    private boolean requestAudioFocus() {
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mPlaybackAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            mFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(mPlaybackAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(
                            new AudioManager.OnAudioFocusChangeListener() {
                                @Override
                                public void onAudioFocusChange(int i) {
                                }
                            }, new Handler())
                    .build();
            result = audioManager.requestAudioFocus(mFocusRequest);
        } else {
            result = audioManager.requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                }
            }, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }
}
