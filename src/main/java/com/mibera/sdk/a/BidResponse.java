/*
 * Holds a parsed bid response as a list of seats, each with its bids in response order;
 * BidUtils.parseBidResponse fills both lists.
 */
package com.mibera.sdk.a;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed bid response: its seats ("seatbid"), each with its bids ("bid").
 */
class BidResponse {

    final List<SeatBid> seats = new ArrayList<>();

    static class SeatBid {

        /** A null entry stands for a null element of the "bid" array. */
        final List<Bid> bids = new ArrayList<>();

        static class Bid {
            String id;
            double price;
            String adm;
        }
    }
}
