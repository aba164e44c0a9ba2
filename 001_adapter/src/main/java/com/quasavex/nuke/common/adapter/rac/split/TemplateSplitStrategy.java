/*
 * Splits one reservation into several. A subclass decides how room stays are grouped, and this
 * class clones the reservation once per group and deals the guests out across the clones.
 */
package com.quasavex.nuke.common.adapter.rac.split;

import com.quasavex.dswitch.rac.model.Guest;
import com.quasavex.dswitch.rac.model.Hotel;
import com.quasavex.dswitch.rac.model.Reservation;
import com.quasavex.dswitch.rac.model.RoomStay;
import com.quasavex.nuke.common.adapter.rac.ReservationSplitStrategy;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public abstract class TemplateSplitStrategy implements ReservationSplitStrategy{
    protected abstract List<List<RoomStay>> splitRoomStays(List<RoomStay> roomStays);

    @Override
    public List<Reservation> split(Reservation reservation){
        Hotel hotel = reservation.getHotel();
        List<RoomStay> roomStays = hotel == null ? null : hotel.getRoomStays();
        
        if(hotel == null || CollectionUtils.isEmpty(roomStays)){
            return Lists.newArrayList(reservation);
        }

        List<List<RoomStay>> splitRoomStays = splitRoomStays(roomStays);
        // Guests are split into exactly as many parts as there are room-stay groups, so index i
        // lines up in the loop below.
        List<List<Guest>> splitGuests = split(reservation.getGuests(), splitRoomStays.size());

        List<Reservation> reservations = Lists.newArrayList();

        for(int i = 0; i < splitRoomStays.size(); i++){
            List<RoomStay> eachRoomStays = splitRoomStays.get(i);
            Reservation clone = reservation.clone();
            clone.getHotel().setRoomStays(eachRoomStays);
            clone.setProperty("splitted", "true");
            clone.setGuests(splitGuests.get(i));
            reservations.add(clone);
        }

        return reservations;
    }

    /**
     * Guest i goes to part i % splitSize, so 5 guests over 3 parts give [g0,g3], [g1,g4], [g2],
     * and 1 guest over 3 parts puts g0 in all three. guests must not be null, and it must hold at
     * least one guest whenever a part is left empty.
     */
    protected List<List<Guest>> split(List<Guest> guests, int splitSize){
        List<List<Guest>> splitGuests = Lists.newArrayList();

        for(int i = 0; i < splitSize; i++){
            splitGuests.add(Lists.<Guest>newArrayList());
        }

        for(int guestIndex = 0; guestIndex < guests.size(); guestIndex++){
            Guest guest = guests.get(guestIndex);

            List<Guest> eachSplitGuests = splitGuests.get(guestIndex % splitSize);

            eachSplitGuests.add(guest);
        }
        
        // every part gets at least one guest, falling back to the first one
        for(int i = 0; i < splitGuests.size(); i++){
            List<Guest> eachSplitGuests = splitGuests.get(i);
            
            if(CollectionUtils.isEmpty(eachSplitGuests)){
                eachSplitGuests.add(guests.get(0));
            }
        }

        return splitGuests;
    }
}
