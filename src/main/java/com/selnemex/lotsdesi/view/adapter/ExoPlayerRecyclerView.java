/*
 * Keeps one ExoPlayer that is built on first need and shared by every PlayerViewHolder card.
 * playVideo hands it to the first such card among the attached children and loads that card's URL.
 * playing and playingUrl together decide whether a layout or a settled scroll needs a reload. Each
 * card's videoUrl must already be set by onBind when the card is attached, since playVideo calls
 * equals on it.
 */
package com.selnemex.lotsdesi.view.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.selnemex.lotsdesi.R;
import com.selnemex.lotsdesi.model.CallBackPost;

/**
 * A list that plays the video of the video card in view with its one player: after each layout
 * and each time scrolling settles. The player is released when the list leaves the window.
 */
public class ExoPlayerRecyclerView extends RecyclerView {

    /**
     * Built on first use in playVideo and released in onDetachedFromWindow; at most one instance
     * exists at a time.
     */
    private SimpleExoPlayer player;
    /**
     * A recycled holder rebound to another post is the same object with a new URL, which is why
     * the holder and the URL are compared together.
     */
    private PlayerViewHolder playing;
    private String playingUrl;

    public ExoPlayerRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public ExoPlayerRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Reacting only to the idle state means selection runs once the list settles, not on every
        // scrolled pixel.
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    playVideo();
                }
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs after every layout, including the first one, so a video card on screen at start
        // plays without any scroll.
        playVideo();
    }

    /** Plays the first video card on screen, unless it already plays that card's video. */
    private void playVideo() {
        PlayerViewHolder target = null;
        // Children are scanned by index, and the loop stops at the first video card, even one only
        // partly visible.
        for (int i = 0; i < getChildCount() && target == null; i++) {
            ViewHolder holder = getChildViewHolder(getChildAt(i));
            if (holder instanceof PlayerViewHolder) {
                target = (PlayerViewHolder) holder;
            }
        }
        // With no video card among the children, nothing changes and the player keeps whatever
        // item it has.
        if (target == null || (target == playing && target.videoUrl.equals(playingUrl))) {
            return;
        }
        if (player == null) {
            player = new SimpleExoPlayer.Builder(getContext()).build();
        }
        if (playing != null) {
            // Takes the player off the old card's view first, so two views never show it at once.
            playing.playerView.setPlayer(null);
        }
        playing = target;
        playingUrl = target.videoUrl;
        target.playerView.setPlayer(player);
        // Setting a new item replaces the old one, so the previous video stops and the new one
        // starts once prepared.
        player.setMediaItem(MediaItem.fromUri(playingUrl));
        player.prepare();
        player.setPlayWhenReady(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // playing is cleared but playingUrl is not; a null playing is enough to make the next
        // playVideo build a new player and reload.
        if (player != null) {
            player.release();
            player = null;
            playing = null;
        }
    }

    public static class PlayerViewHolder extends RecyclerView.ViewHolder {
        TextView textItem, titleItem;
        ImageView likeItem, shareItem;
        PlayerView playerView;
        String videoUrl;

        public PlayerViewHolder(View v) {
            super(v);
            textItem = v.findViewById(R.id.textItem);
            titleItem = v.findViewById(R.id.titleItem);
            likeItem = v.findViewById(R.id.likeItem);
            shareItem = v.findViewById(R.id.shareItem);
            playerView = v.findViewById(R.id.playerView);
        }

        public void onBind(CallBackPost.Post post) {
            // Prefixes the post's file name with the video folder, so "clip.mp4" becomes
            // .../news/upload/video/clip.mp4.
            videoUrl = "https://media-host.example/news/upload/video/" + post.getVideoUrl();
        }
    }
}
