/*
 * Shows comments in the caller's layout: name, date, HTML content turned into text by
 * Config.htmlString, and a rating bar. A reply also shows a line naming the author of the answered
 * comment, which is found at parent_position in the same list. Tapping that line makes the
 * RecyclerView given to the constructor smooth-scroll there. Each bind sets both the visibility
 * and the listener of the rating and reply views, so a recycled row never keeps another comment's
 * state.
 */
package ir.telnono.tourismagency.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import bejo.jsonapi.Comment;

import ir.telnono.tourismagency.Config;
import ir.telnono.tourismagency.JA_Config;
import ir.telnono.tourismagency.R;

import java.util.Collection;
import java.util.List;

/**
 * Comments: name, date, text and rating (hidden when -1). A reply shows whom it answers; tapping
 * that line scrolls the list to the answered comment (parent_position).
 */
public class RecyAdapterComment extends RecyclerView.Adapter<RecyAdapterComment.HHolder> {
    int LayOut = R.layout.one_comment;
    private Context context;
    private List<Comment> mValues;
    /**
     * The list that shows this adapter; it is used only to scroll to an answered comment.
     */
    private RecyclerView recyclerView;

    public RecyAdapterComment(Context _context, int _layout, List<Comment> items, RecyclerView _recyclerView) {
        context = _context;
        mValues = items;
        LayOut = _layout;
        recyclerView = _recyclerView;
    }

    public Comment getValueAt(int position) {
        return mValues.get(position);
    }

    @Override
    public HHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayOut, parent, false);
        return new HHolder(view);
    }

    @Override
    public void onBindViewHolder(HHolder holder, int position) {
        Comment comment = getValueAt(position);
        holder.name.setText(JA_Config.getCommentName(comment));
        holder.date.setText(comment.date);
        holder.content.setText(Config.htmlString(comment.content));

        // Any negative rating hides the bar, not only -1. For example, -1 gives GONE, 0 shows an
        // empty bar and 4 shows four stars.
        if (comment.rating < 0) {
            holder.rating.setVisibility(View.GONE);
        } else {
            holder.rating.setVisibility(View.VISIBLE);
            holder.rating.setRating(comment.rating);
        }

        // parent_position is an index into mValues, not a comment id. It is range-checked below,
        // so an index outside the list hides the reply line instead of throwing.
        final int parent = comment.parent_position;
        // Example with 5 comments: parent 12 with parent_position 2 names the author at index 2. A
        // parent_position of 5 or -1, or a parent of 0, hides the line.
        if (comment.parent > 0 && parent >= 0 && parent < mValues.size()) {
            holder.reply.setVisibility(View.VISIBLE);
            holder.reply.setText(context.getString(R.string.comment_reply_to, JA_Config.getCommentName(getValueAt(parent))));
            holder.reply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Scrolls to the captured index, not to a value read again at click time.
                    recyclerView.smoothScrollToPosition(parent);
                }
            });
        } else {
            holder.reply.setVisibility(View.GONE);
            // Clearing the listener stops a recycled row from scrolling to the previous comment's
            // parent.
            holder.reply.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    class HHolder extends RecyclerView.ViewHolder {
        public View mView;
        public TextView name;
        public TextView date;
        public TextView content;
        public TextView reply;
        public RatingBar rating;

        public HHolder(View view) {
            super(view);
            mView = view;
            name = (TextView) view.findViewById(R.id.comment_name);
            date = (TextView) view.findViewById(R.id.comment_date);
            content = (TextView) view.findViewById(R.id.comment_content);
            reply = (TextView) view.findViewById(R.id.comment_reply);
            rating = (RatingBar) view.findViewById(R.id.comment_rating);
        }

        @Override
        public String toString() {
            return content.getText().toString();
        }
    }

    /**
     * Appends to the caller's list and redraws every row, so the reply lines of earlier rows are
     * bound again against the longer list.
     */
    public void addAll(Collection<? extends Comment> elements) {
        mValues.addAll(elements);
        notifyDataSetChanged();
    }
}
