/*
 * Reuses joke's request and callback and changes only the topic word and the adapter, so for "in"
 * the query becomes "punjabi whatsapp status".
 */
package com.example.ssc.inditube.frangments;

import android.widget.ListAdapter;

import com.example.ssc.inditube.R;
import com.example.ssc.inditube.adaptor.WhatsAppAdaptor;
import com.example.ssc.inditube.modle.Item;

import java.util.List;

/**
 * WhatsApp tab. It lists WhatsApp status videos the same way the joke tab lists jokes.
 */
public class whatsapp extends joke {

    @Override
    String topic() {
        return "whatsapp status";
    }

    @Override
    ListAdapter adaptor(List<Item> videos) {
        return new WhatsAppAdaptor(getContext(), R.layout.list_item, videos);
    }
}
