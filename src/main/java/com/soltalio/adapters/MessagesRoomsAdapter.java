package com.soltalio.adapters;

import android.content.Context;

import com.soltalio.models.ChatsItemModel;

/**
 * Message rooms of MessagesRoomsFragment. The row order is the order its click mapping expects:
 * 0 private messages, 1 notifications and friend requests.
 */
public class MessagesRoomsAdapter extends ChatsRoomsAdapter {

    public MessagesRoomsAdapter(Context context) {
        super(context, new ChatsItemModel(ChatsItemModel.PRIVATE, "Messages", null),
                new ChatsItemModel(ChatsItemModel.UPDATES, "Notifications", null));
    }
}
