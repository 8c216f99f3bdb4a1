/*
 * Builds the balloon view: a frame holding a linear layout into which balloon_map_overlay is
 * inflated, with the title, snippet and close button looked up by resource name at runtime.
 * setData fills the title and snippet from an OverlayItem and makes the inner layout visible
 * again. The close button hides that same layout with GONE, so the two share its visibility. The
 * frame itself stays attached; only its child is hidden.
 */
package com.cydarex.ui.maplocation;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.OverlayItem;
import com.cydarex.R;

/**
 * View shown in the BalloonOverlay. It is designed using the property
 * R.layout.balloon_map_overlay
 */
public class BalloonOverlayView extends FrameLayout {
    /**
     * This is the inner container the content is inflated into, and its visibility is what the
     * close button and setData toggle.
     */
    private final LinearLayout layout;
    private final TextView title;
    private final TextView snippet;

    /**
     * Create a new BalloonOverlayView.
     * 
     * @param context - The activity context.
     * @param balloonBottomOffset - The bottom padding (in pixels) to be applied when rendering this view.
     */
    public BalloonOverlayView(Context context, int balloonBottomOffset) {
        super(context);
        TextView ltitle = null;
        TextView lsnippet = null;
        // Left padding is fixed at 10 pixels, and the bottom padding lifts the content by the
        // given offset; for example, an offset of 30 leaves 30 pixels below it.
        setPadding(10, 0, 0, balloonBottomOffset);

        layout = new LinearLayout(context);
        layout.setVisibility(VISIBLE);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
        int inflateViewResID = R.layout.balloon_map_overlay;
        // getIdentifier returns 0 for a name it cannot resolve, which is why each lookup below is
        // checked for a value greater than 0 before findViewById is used.
        if(inflateViewResID > 0) {
            View v = inflater.inflate(inflateViewResID, layout);
            int titleResID = context.getResources().getIdentifier("balloon_item_title", "id", context.getPackageName());
            if(titleResID > 0) {
                ltitle = (TextView) v.findViewById(titleResID);
            }
           

            int snippetResID = context.getResources().getIdentifier("balloon_item_snippet", "id", context.getPackageName());
            if(snippetResID > 0) {
            lsnippet = (TextView) v.findViewById(snippetResID);
            }
            int closeResID = context.getResources().getIdentifier("close_img_button", "id", context.getPackageName());
            if(closeResID > 0) {
            	ImageView close = (ImageView) v.findViewById(closeResID);
            	close.setOnClickListener(new OnClickListener() {
            		
            		@Override
            		public void onClick(View v) {
            			layout.setVisibility(GONE);
            		}
            	});
		}
        }
        // The final fields are assigned once here; if a lookup found no id, they hold null.
        title = ltitle;
        snippet = lsnippet;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                                                       LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.NO_GRAVITY;
        // Wrap-content sizing with no gravity places the inner layout at the frame's top-left
        // corner, inside the padding set above.
        addView(layout, params);
    }

    /**
     * Sets the view data from a given overlay item.
     * 
     * @param item - The overlay item containing the relevant view data (title and snippet). 
     */
    public void setData(OverlayItem item) {
        layout.setVisibility(VISIBLE);
        // A null title or snippet hides its view with GONE so it takes no space, instead of
        // showing empty text.
        if (item.getTitle() != null) {
            title.setVisibility(VISIBLE);
            title.setText(item.getTitle());
        } else {
            title.setVisibility(GONE);
        }
        if (item.getSnippet() != null) {
            snippet.setVisibility(VISIBLE);
            snippet.setText(item.getSnippet());
        } else {
            snippet.setVisibility(GONE);
        }
    }

       


}
