/*
 * Shows a grid of bitmap thumbnails in a RecyclerView and sends taps on them back to a New_Gallery
 * screen. The constructor takes the bitmap list and a screen width. onCreateViewHolder inflates
 * one item layout, and GalleryViewHolder sizes its parts from that width. onBindViewHolder then
 * hands each position to bindItem, which sets the image, picks a background from the selection
 * state and installs listeners. A tap calls shareVideo with the position and a long press calls
 * startSelection, on both the image and the play button.
 */
package unnamed;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvetix.pipvideomaker.Creations.New_Gallery;
import com.fenvetix.pipvideomaker.R;

import java.util.ArrayList;

public class GalleryAdapter extends RecyclerBaseAdapter {
    int columnCount;
    /**
     * Receives every click and long-click callback from the bound items.
     */
    private New_Gallery gallery;
    /**
     * Pixel width that GalleryViewHolder reads to size the play button, container and image.
     */
    private int screenWidth;
    /**
     * Held by reference, not copied, so the item count and the bound images follow whatever the
     * caller's list holds when the adapter asks.
     */
    private final ArrayList<Bitmap> bitmaps;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return this.createGalleryViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        GalleryViewHolder galleryViewHolder = (GalleryViewHolder)viewHolder;
        this.bindItem(galleryViewHolder, position);
    }

    public GalleryAdapter(New_Gallery gallery, ArrayList<Bitmap> bitmaps, int screenWidth, int columnCount){
        this.screenWidth=screenWidth;
        this.gallery=gallery;
        this.columnCount=columnCount;
        this.bitmaps=bitmaps;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so a single view type of 0 is returned and
        // createGalleryViewHolder ignores viewType.
        return 0;
    }

    public GalleryViewHolder createGalleryViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        // attachToRoot is false because the RecyclerView adds the item view itself; the parent is
        // passed so the layout's params are resolved against it.
        View view = layoutInflater.inflate(R.layout.creation_image_item, viewGroup, false);
        return new GalleryViewHolder(this, view);
    }

    public void bindItem(GalleryViewHolder galleryViewHolder, final int position) {

        galleryViewHolder.imageView.setImageBitmap(bitmaps.get(position));
        if (galleryViewHolder.playButton != null) {
            galleryViewHolder.playButton.setVisibility(View.VISIBLE);
        }
        // isSelected comes from the base adapter; a selected item gets a different background
        // drawable, which shows in the margin around the smaller image.
        if (isSelected(position)) {
            galleryViewHolder.imageView.setBackgroundResource(R.drawable.a_gallery_deletedbg);
        } else {
            galleryViewHolder.imageView.setBackgroundResource(R.drawable.a_gallery_icbg);
        }
        // The listeners capture the position passed to this bind, so they are replaced on every
        // bind of a recycled holder instead of being set once in the holder.
        galleryViewHolder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gallery.shareVideo(position);
            }
        });
        galleryViewHolder.playButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The returned flag tells Android whether the long press was consumed.
                return gallery.startSelection(position);
            }
        });
        galleryViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gallery.shareVideo(position);
            }
        });
        galleryViewHolder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return gallery.startSelection(position);
            }
        });
    }


    @Override
    public int getItemCount() {
        return this.bitmaps.size();
    }

    public class GalleryViewHolder
            extends RecyclerView.ViewHolder {
        final GalleryAdapter adapter;
        RelativeLayout container;
        ImageView imageView;
        ImageView playButton;

        public GalleryViewHolder(GalleryAdapter galleryAdapter, final View view) {
            super(view);
            this.adapter = galleryAdapter;
            // Views are looked up once per holder and reused for every position it is later bound
            // to.
            this.container = (RelativeLayout)view.findViewById(R.id.linearr);
            this.imageView = (ImageView)view.findViewById(R.id.creation_image);
            this.playButton = (ImageView)view.findViewById(R.id.playbutton);
            // The play button is one sixth of screenWidth and centred, e.g. 720 gives 120.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams( adapter.screenWidth / 6, adapter.screenWidth / 6);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            this.playButton.setLayoutParams(layoutParams);
            if (this.container != null) {
                RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The container is half of screenWidth (720 gives 360). The image is
                // screenWidth / 2.2 (720 gives 327), leaving a margin where the background shows.
                containerParams.width = adapter.screenWidth / 2;
                containerParams.height = adapter.screenWidth / 2;
                this.container.setLayoutParams(containerParams);
            }
            if (this.imageView != null) {
                RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The cast truncates: 1080 / 2.2 is 490.9, giving 490.
                imageParams.width = (int)(adapter.screenWidth / 2.2);
                imageParams.height = (int)(adapter.screenWidth / 2.2);
                // Centring keeps the image in the middle of its parent, so any margin falls evenly
                // on each side.
                imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                this.imageView.setLayoutParams(imageParams);
            }
        }

    }
}
