/*
 * Shows a paged feed of posts in a RecyclerView, where each list entry becomes an image/GIF/text
 * row, a video row or, for a null entry, a loading row. onBindViewHolder picks the media handling
 * from the post title's prefix, fills the text views from the HTML description plus a random
 * suffix, and reads the like state from DbHandler. A scroll listener, setLoading, setLoaded and
 * insertData share the loading flag and the null placeholder: reaching the last row requests the
 * next page once, and inserting that page clears the placeholder and re-arms the listener. Clicks
 * go to a caller-supplied OnItemClickListener as an Event plus MediaType.
 */
package com.selnemex.lotsdesi.view.adapter;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.selnemex.lotsdesi.R;
import com.selnemex.lotsdesi.database.DbHandler;
import com.selnemex.lotsdesi.model.CallBackPost;
import com.selnemex.lotsdesi.model.Event;
import com.selnemex.lotsdesi.model.MediaType;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import timber.log.Timber;

public class PostAdapter extends BaseAdapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType; VIEW_PROGRESS is used for the null placeholder
     * that setLoading appends.
     */
    private final int VIEW_IMAGE = 1;
    private final int VIEW_VIDEO = 2;
    private final int VIEW_PROGRESS = 3;
    public static int screenWidth;
    private DbHandler databaseHandler;
    /**
     * Pool that randomSmiley draws from; its length (6) also caps how many entries are appended
     * per repeat.
     */
    private String[] smileyList = {"\uD83D\uDE00", "\uD83D\uDE05", "\uD83D\uDE02", "\uD83D\uDE09", "\uD83D\uDE1C", "\uD83D\uDE1D"};
    /**
     * Suffix templates chosen by randomSmiley from the last two characters of a post title.
     */
    private String cool = "\uD83D\uDE0E", naughty = "\uD83D\uDC49\u270A\uD83D\uDCA6";
    private List<CallBackPost.Post> postList;
    private OnLoadMoreListener onLoadMoreListener;
    private OnItemClickListener mOnItemClickListener;
    /**
     * True while a page request is pending; the scroll listener only fires onLoadMore while this
     * is false, and setLoaded clears it.
     */
    private boolean loading;
    private AppCompatActivity activity;

    public PostAdapter(AppCompatActivity activity, RecyclerView recyclerView, List<CallBackPost.Post> postList) {
        super(activity);
        this.activity = activity;
        this.postList = postList;
        lastItemViewDetector(recyclerView);
        // screenWidth is static, so each newly constructed adapter overwrites the value for all
        // users of the field.
        screenWidth = getScreenWidth();
        // Queried on every bind by handleLikes to decide which like icon to show.
        databaseHandler = new DbHandler(activity);
    }

    /**
     * Get screen width
     *
     * @return screen width element
     */
    @SuppressLint("ObsoleteSdkInt")
    private int getScreenWidth() {
        // Returns the default display's width in pixels, filled in through the window manager.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    @Override
    public int getItemCount() {
        return postList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // Any view type other than VIEW_IMAGE or VIEW_VIDEO inflates the load-more layout.
        if (viewType == VIEW_IMAGE) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_image, parent, false);
            vh = new PostHolder(v);
        } else if (viewType == VIEW_VIDEO) {
            View v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_media, parent, false);
            vh = new ExoPlayerRecyclerView.PlayerViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_load_more, parent, false);
            vh = new ProgressHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof PostHolder) {
            // The media kind comes from the title prefix, matched against the lower-cased string
            // form of the MediaType constant, so a title like "image..." takes this branch.
            if (postList.get(position).getNewsTitle().startsWith(MediaType.IMAGE.toString().toLowerCase())) {
                ((PostHolder) holder).imageItem.setVisibility(View.VISIBLE);
                ((PostHolder) holder).imageItem.setImageURI(Uri.parse("https://media-host.example/news/upload/" + postList.get(position).getNewsImage()));
                ((PostHolder) holder).shareItem.setOnClickListener(view -> mOnItemClickListener.onItemClick(((PostHolder) holder).textItem, postList.get(position), Event.SHARE, MediaType.IMAGE));
            } else if (postList.get(position).getNewsTitle().startsWith(MediaType.GIF.toString().toLowerCase())) {
                ((PostHolder) holder).imageItem.setVisibility(View.VISIBLE);
                // GIFs need a Fresco controller with auto-play turned on; a plain setImageURI call
                // would not start the animation.
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(Uri.parse("https://media-host.example/news/upload/" + postList.get(position).getNewsImage()))
                        .setAutoPlayAnimations(true)
                        .build();
                ((PostHolder) holder).imageItem.setController(controller);
                ((PostHolder) holder).shareItem.setOnClickListener(view -> mOnItemClickListener.onItemClick(((PostHolder) holder).textItem, postList.get(position), Event.SHARE, MediaType.GIF));
            } else if (postList.get(position).getNewsTitle().startsWith(MediaType.VIDEO.toString().toLowerCase())) {
                ((PostHolder) holder).imageItem.setVisibility(View.VISIBLE);
            } else if (postList.get(position).getNewsTitle().startsWith(MediaType.TEXT.toString().toLowerCase())) {
                ((PostHolder) holder).imageItem.setVisibility(View.GONE);
                ((PostHolder) holder).shareItem.setOnClickListener(view -> mOnItemClickListener.onItemClick(((PostHolder) holder).textItem, postList.get(position), Event.SHARE, MediaType.TEXT));
            }
            // The description is HTML, so it is converted to plain text and trimmed; when nothing
            // is left, both text views are hidden and textItem is cleared so a recycled holder
            // does not keep the previous post's text.
            if (Html.fromHtml(postList.get(position).getNewsDescription()).toString().trim().equals("")) {
                ((PostHolder) holder).textItem.setVisibility(View.GONE);
                ((PostHolder) holder).titleItem.setVisibility(View.GONE);
                ((PostHolder) holder).textItem.setText("");
            } else {
                ((PostHolder) holder).textItem.setVisibility(View.VISIBLE);
                ((PostHolder) holder).titleItem.setVisibility(View.VISIBLE);
                ((PostHolder) holder).textItem.setText(Html.fromHtml(postList.get(position).getNewsDescription()).toString().trim() + randomSmiley(postList.get(position).getNewsTitle()));
                ((PostHolder) holder).titleItem.setText(Html.fromHtml(postList.get(position).getNewsDescription()).toString().trim());
            }
            ((PostHolder) holder).likeItem.setOnClickListener(view -> mOnItemClickListener.onItemClick(view, postList.get(position), Event.LIKE, MediaType.IMAGE));
            // The like click always reports MediaType.IMAGE; the icon state is then read from the
            // database for this post.
            handleLikes(activity, ((PostHolder) holder).likeItem, postList.get(position));
        } else if (holder instanceof ExoPlayerRecyclerView.PlayerViewHolder) {
            // The full video URL is logged, and the post itself is handed to the player holder,
            // which does its own binding.
            Timber.tag("VideoUrl: ").d("%s%s", "https://media-host.example/news/upload/video/", postList.get(position).getVideoUrl());
            ((ExoPlayerRecyclerView.PlayerViewHolder) holder).onBind(postList.get(position));
            // Same hide-or-fill rules as for image rows; because randomSmiley is random, each
            // rebind of a row shows a different suffix.
            if (Html.fromHtml(postList.get(position).getNewsDescription()).toString().trim().equals("")) {
                ((ExoPlayerRecyclerView.PlayerViewHolder) holder).textItem.setVisibility(View.GONE);
                ((ExoPlayerRecyclerView.PlayerViewHolder) holder).titleItem.setVisibility(View.GONE);
                ((ExoPlayerRecyclerView.PlayerViewHolder) holder).textItem.setText("");
            } else {
                ((ExoPlayerRecyclerView.PlayerViewHolder) holder).textItem.setVisibility(View.VISIBLE);
                ((ExoPlayerRecyclerView.PlayerViewHolder) holder).titleItem.setVisibility(View.VISIBLE);
                ((ExoPlayerRecyclerView.PlayerViewHolder) holder).textItem.setText(Html.fromHtml(postList.get(position).getNewsDescription()).toString().trim() + randomSmiley(postList.get(position).getNewsTitle()));
                ((ExoPlayerRecyclerView.PlayerViewHolder) holder).titleItem.setText(Html.fromHtml(postList.get(position).getNewsDescription()).toString().trim());
            }
            ((ExoPlayerRecyclerView.PlayerViewHolder) holder).likeItem.setOnClickListener(view -> mOnItemClickListener.onItemClick(view, postList.get(position), Event.LIKE, MediaType.IMAGE));
            handleLikes(activity, ((ExoPlayerRecyclerView.PlayerViewHolder) holder).likeItem, postList.get(position));
            ((ExoPlayerRecyclerView.PlayerViewHolder) holder).shareItem.setOnClickListener(view -> mOnItemClickListener.onItemClick(((ExoPlayerRecyclerView.PlayerViewHolder) holder).textItem, postList.get(position), Event.SHARE, MediaType.VIDEO));
        } else if (holder instanceof ProgressHolder) {
            // The spinner is only set to indeterminate when the placeholder is not the first row.
            if (position != 0) {
                ((ProgressHolder) holder).progressBar.setIndeterminate(true);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the loading placeholder; non-null posts whose title starts with "video"
        // get the player layout and all others the image layout.
        if (postList.get(position) != null) {
            if (postList.get(position).getNewsTitle().startsWith("video")) {
                return VIEW_VIDEO;
            }
            return VIEW_IMAGE;
        }
        return VIEW_PROGRESS;
    }

    private void handleLikes(AppCompatActivity activity, ImageView likeItem, CallBackPost.Post post) {
        // Looks up favourite rows by nid; no rows shows the not-liked icon, and a first row with a
        // matching nid shows the liked icon; otherwise the icon is left as it was.
        List<CallBackPost.Post> fav = databaseHandler.getFavRow(post.getNid());
        if (fav.size() == 0) {
            likeItem.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.liked_not_yet));
        } else {
            if (fav.get(0).getNid() == post.getNid()) {
                likeItem.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.liked_already));
            }
        }
    }

    /**
     * Rows call this listener directly from their click handlers, so it must be set before any row
     * is clicked.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void insertData(List<CallBackPost.Post> items) {
        // Removes the placeholder first so the insert range starts after the real posts: with 15
        // posts plus a placeholder, setLoaded leaves 15, and 15 new items are reported at
        // positions 15 to 29.
        setLoaded();
        int positionStart = getItemCount();
        int itemCount = items.size();
        postList.addAll(items);
        notifyItemRangeInserted(positionStart, itemCount);
    }

    public void setLoaded() {
        loading = false;
        // Scans the whole list and removes each null entry it finds, notifying the removal at that
        // index.
        for (int i = 0; i < getItemCount(); i++) {
            if (postList.get(i) == null) {
                postList.remove(i);
                notifyItemRemoved(i);
            }
        }
    }

    public void setLoading() {
        // A placeholder is only appended when there are already posts; the loading flag then
        // blocks further onLoadMore calls.
        if (getItemCount() != 0) {
            postList.add(null);
            notifyItemInserted(getItemCount() - 1);
            loading = true;
        }
    }

    public void resetListData() {
        // Replaces the list with a new empty one, so the list passed to the constructor is no
        // longer the one being shown or changed.
        postList = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    private void lastItemViewDetector(RecyclerView recyclerView) {
        // Load-more detection is only attached for a LinearLayoutManager (or a subclass); with any
        // other manager onLoadMore is never called.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int lastPos = layoutManager.findLastVisibleItemPosition();
                    // Fires once the last visible position is the final item, no request is
                    // pending and a listener is set.
                    if (!loading && lastPos == getItemCount() - 1 && onLoadMoreListener != null) {
                        // Page number assumes 15 posts per page: 30 items gives page 2.
                        int currentPage = getItemCount() / 15;
                        onLoadMoreListener.onLoadMore(currentPage);
                        // Set here as well as in setLoading, so further scrolling does not request
                        // the same page again before insertData arrives.
                        loading = true;
                    }
                }
            });
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    private int randomInt(int minimum, int maximum) {
        int random;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            random = ThreadLocalRandom.current().nextInt(minimum, maximum + 1);
        } else {
            Random rand = new Random();
            random = rand.nextInt((maximum - minimum) + 1) + minimum;
        }
        return random;
    }

    /**
     * Builds a newline-led suffix of random entries from smileyList, with an optional template
     * placed before or after them.
     */
    private String randomSmiley(String title) {
        int smileyLen, repeat, templateFirst;
        StringBuilder text = new StringBuilder();
        text.append("\n");
        // The count is drawn between a lower bound of 2 or 3 and an upper bound of 4 to 6, so
        // smileyLen is 2 to 6.
        smileyLen = randomInt(randomInt(2, 3), randomInt(4, smileyList.length));
        // With repeat of 1 or 2, the loop appends between 2 and 12 entries.
        repeat = randomInt(1, 2);
        templateFirst = (randomInt(1, 2) == 1) ? 1 : 0;
        String template;
        // Titles ending in "18" get the naughty template, titles ending in "17" the cool one, and
        // all other titles an empty template.
        if (title.trim().endsWith("18")) {
            template = naughty;
        } else if (title.trim().endsWith("17")) {
            template = cool;
        } else {
            template = "";
        }
        // templateFirst decides placement: when it is 1, the template goes before the smileys, otherwise
        // after them.
        if (templateFirst != 0) {
            text.append(template);
        }
        for (int i = 0; i < (smileyLen * repeat); i++) {
            text.append(smileyList[randomInt(0, smileyList.length - 1)]);
        }
        if (templateFirst == 0) {
            text.append(template);
        }
        return String.valueOf(text);
    }

    public interface OnItemClickListener {
        /**
         * Receives the view to act on (the text view for shares, the like icon for likes), the
         * post, the action and the media kind.
         */
        void onItemClick(View view, CallBackPost.Post post, Event event, MediaType mediaType);
    }

    public interface OnLoadMoreListener {
        /**
         * Receives the page number computed from the current item count.
         */
        void onLoadMore(int currentPage);
    }

    /**
     * Holder for the null placeholder row; it only holds the spinner.
     */
    public class ProgressHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        ProgressHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar);
        }
    }

    /**
     * Holder for image, GIF and text rows; imageItem is a Fresco view, so it can take either a URI
     * or a controller.
     */
    public class PostHolder extends RecyclerView.ViewHolder {
        LinearLayout rootItem;
        ImageView shareItem, likeItem;
        SimpleDraweeView imageItem;
        TextView textItem, titleItem;

        PostHolder(View v) {
            super(v);
            rootItem = v.findViewById(R.id.rootItem);
            shareItem = v.findViewById(R.id.shareItem);
            imageItem = v.findViewById(R.id.imageItem);
            textItem = v.findViewById(R.id.textItem);
            titleItem = v.findViewById(R.id.titleItem);
            likeItem = v.findViewById(R.id.likeItem);
        }
    }

}
