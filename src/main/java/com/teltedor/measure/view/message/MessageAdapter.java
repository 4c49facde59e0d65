/*
 * Supplies a RecyclerView with a fixed number of message rows, each inflated from the message item
 * layout with the context MessageCenterActivity passes in.
 */
package com.teltedor.measure.view.message;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.teltedor.measure.R;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {
    private Context context;

    public MessageAdapter(Context context) {
        this.context = context;
    }

    @Override public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = View.inflate(context, R.layout.item_message_center, null);
        return new MessageViewHolder(view);
    }

    @Override public void onBindViewHolder(MessageViewHolder holder, int position) {

    }

    /**
     * Reports a constant five rows; since onBindViewHolder binds nothing, every row shows the item
     * layout exactly as inflated.
     */
    @Override public int getItemCount() {
        return 5;
    }

    static class MessageViewHolder extends RecyclerView.ViewHolder {

        public MessageViewHolder(View itemView) {
            super(itemView);
        }
    }
}
