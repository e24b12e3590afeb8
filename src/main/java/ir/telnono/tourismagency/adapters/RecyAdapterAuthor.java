/*
 * Binds a list of authors to rows of the layout the caller passes. Each row shows the name from
 * JA_Config.getAuthorName and a Glide-loaded gravatar keyed by the author's email field. A tap
 * opens IndexActivity with the authors_index type and the author's id. The list is held by
 * reference, so addAll also appends to the caller's list and redraws every row.
 */
package ir.telnono.tourismagency.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import bejo.jsonapi.Author;

import com.bumptech.glide.Glide;

import ir.telnono.tourismagency.IndexActivity;
import ir.telnono.tourismagency.JA_Config;
import ir.telnono.tourismagency.R;

import java.net.URLEncoder;
import java.util.Collection;
import java.util.List;

/**
 * Authors with their gravatar. A tap lists the author's posts.
 */
public class RecyAdapterAuthor extends RecyclerView.Adapter<RecyAdapterAuthor.HHolder> {
    /**
     * Default row layout; the constructor always overwrites it with the layout passed in.
     */
    int LayOut = R.layout.one_author;
    private Context context;
    private List<Author> mValues;

    /**
     * items is kept as is, not copied, and positions map one to one onto it, because there is no
     * header row.
     */
    public RecyAdapterAuthor(Context _context, int _layout, List<Author> items) {
        context = _context;
        mValues = items;
        LayOut = _layout;
    }

    public Author getValueAt(int position) {
        return mValues.get(position);
    }

    @Override
    public HHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, since getItemViewType is not overridden.
        View view = LayoutInflater.from(parent.getContext()).inflate(LayOut, parent, false);
        return new HHolder(view);
    }

    @Override
    public void onBindViewHolder(HHolder holder, int position) {
        // Final so the click listener below can still read this author after bind returns; each
        // bind sets a fresh listener, so a recycled row never opens the previous author.
        final Author author = getValueAt(position);
        holder.name.setText(JA_Config.getAuthorName(author));

        // The same gravatar request as the drawer header (MainActivity.initUserAccount).
        Glide.with(context).load(
                "https://secure.gravatar.com/avatar/" + author.email + "?size=75&d=" +
                        URLEncoder.encode("https://s.gravatar.com/avatar/00d60277d09f7a61d967d693abbecc72?s=80&r=x"))
                .placeholder(R.drawable.drawer_header_profile)
                .override(150, 150).fitCenter().into(holder.avatar);

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, IndexActivity.class);
                // IndexActivity reads the value as a String and parses it.
                intent.putExtra("value", author.id + "");
                // The type extra tells IndexActivity which index to show, and the value extra
                // carries the id as text.
                intent.putExtra("type", IndexActivity.TypeIndexs.authors_index);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per author, with nothing added before or after.
        return mValues.size();
    }

    /**
     * Looks up the avatar and name views once per row view, so binding only sets their contents.
     */
    class HHolder extends RecyclerView.ViewHolder {
        public View mView;
        public ImageView avatar;
        public TextView name;

        public HHolder(View view) {
            super(view);
            mView = view;
            avatar = (ImageView) view.findViewById(R.id.author_avatar);
            name = (TextView) view.findViewById(R.id.author_name);
        }

        @Override
        public String toString() {
            return name.getText().toString();
        }
    }

    /**
     * Appends to the held list, which is also the caller's list, then redraws every row with
     * notifyDataSetChanged rather than an inserted range.
     */
    public void addAll(Collection<? extends Author> elements) {
        mValues.addAll(elements);
        notifyDataSetChanged();
    }
}
