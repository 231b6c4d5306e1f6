/*
 * Stand-in for the shop's item look-up client, which no registry serves. Creating it looks the
 * item up and hands the answer to onItemLookupResponseReceived on the main thread, as the real
 * client answers later. The shop is a catalogue file named by the system property "shop.catalogue",
 * one item a line: asin,formatted price,prime flag (true or false). An item the catalogue lacks
 * gets no answer, only a log line.
 */
package com.amazon.shop.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public abstract class AmazonShopItemLookupClient {

    public AmazonShopItemLookupClient(Context context, final String asin) {
        final Item item = lookUp(asin);
        if (item == null) {
            Log.w("AmazonShopItemLookupClient", "No item found for ASIN " + asin);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                onItemLookupResponseReceived(item);
            }
        });
    }

    protected abstract void onItemLookupResponseReceived(Item item);

    private static Item lookUp(String asin) {
        String catalogue = System.getProperty("shop.catalogue", "");
        try {
            for (String line : Files.readAllLines(Paths.get(catalogue), StandardCharsets.UTF_8)) {
                String[] fields = line.split(",");
                if (fields.length == 3 && fields[0].trim().equals(asin)) {
                    return new Item(fields[1].trim(), Boolean.parseBoolean(fields[2].trim()));
                }
            }
        } catch (IOException e) {
            Log.w("AmazonShopItemLookupClient", "Catalogue not readable: " + catalogue);
        }
        return null;
    }
}
