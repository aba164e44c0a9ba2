/*
 * Scores how closely two reservations match, with one factor per constant. Each measure returns 1
 * when its field agrees and the constant's weight coefficient otherwise, so a smaller coefficient
 * is a harsher penalty. RoomStay goes further. It scores every pair of room stays by multiplying
 * the nested RoomStayMeasureType factors. It then pairs stays greedily from the highest score
 * down, scaling the result by how far the room stay counts differ.
 */
package com.quasavex.nuke.common.adapter.rac.defaults;

import com.quasavex.nuke.common.adapter.rac.domain.ReservationDomain;
import com.quasavex.nuke.common.adapter.rac.domain.RoomStayDomain;
import com.google.common.base.Objects;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;

public enum MatchMeasureType {
	/**
	 * IATA, PaymentCard, HotelCode and Customer use null-safe equality, so two nulls count as a
	 * match. Card and customer agreement rests on the domain classes' equals.
	 */
	IATA(new BigDecimal("0.01")) {

		@Override
		public BigDecimal measure(ReservationDomain rd1, ReservationDomain rd2) {
			if (ObjectUtils.equals(rd1.getIata(), rd2.getIata())) {
				return BigDecimal.ONE;
			} else {
				return getWeightCoefficient()
				;
			}
		}
	},
	PaymentCard(new BigDecimal("0.01")) {
		@Override
		public BigDecimal measure(ReservationDomain rd1, ReservationDomain rd2) {
			if (ObjectUtils.equals(rd1.getPaymentCard(), rd2.getPaymentCard())) {
				return BigDecimal.ONE;
			} else {
				return getWeightCoefficient();
			}
		}
	},
	HotelCode(new BigDecimal("0.01")) {
		@Override
		public BigDecimal measure(ReservationDomain rd1, ReservationDomain rd2) {
			if (ObjectUtils.equals(rd1.getHotelCode(), rd2.getHotelCode())) {
				return BigDecimal.ONE;
			} else {
				return getWeightCoefficient();
			}
		}
	},
	Customer(new BigDecimal("0.5")) {
		@Override
		public BigDecimal measure(ReservationDomain rd1, ReservationDomain rd2) {
			if (ObjectUtils.equals(rd1.getCustomer(), rd2.getCustomer())) {
				return BigDecimal.ONE;
			} else {
				return getWeightCoefficient();
			}
		}
	},
	/**
	 * Guests, comments and additional requests are compared as sets. Order and duplicates are
	 * ignored, and a null list counts the same as an empty one.
	 */
	Guest(new BigDecimal("0.5")) {
		@Override
		public BigDecimal measure(ReservationDomain rd1, ReservationDomain rd2) {
			if (Objects.equal(Sets.newHashSet(rd1.getGuests() == null ? Lists.newArrayList() : rd1.getGuests()), Sets.newHashSet(rd2.getGuests() == null ? Lists.newArrayList() : rd2.getGuests()))) {
				return BigDecimal.ONE;
			} else {
				return getWeightCoefficient();
			}
		}
	},
	Comment(new BigDecimal("0.8")) {
		@Override
		public BigDecimal measure(ReservationDomain rd1, ReservationDomain rd2) {
			if (Objects.equal(Sets.newHashSet(rd1.getComments() == null ? Lists.newArrayList() : rd1.getComments()), Sets.newHashSet(rd2.getComments() == null ? Lists.newArrayList() : rd2.getComments()))) {
				return BigDecimal.ONE;
			} else {
				return getWeightCoefficient();
			}
		}
	},
	AdditionalRequest(new BigDecimal("0.8")) {
		@Override
		public BigDecimal measure(ReservationDomain rd1, ReservationDomain rd2) {
			if (Objects.equal(Sets.newHashSet(rd1.getAdditionalRequests() == null ? Lists.newArrayList() : rd1.getAdditionalRequests()), Sets.newHashSet(rd2.getAdditionalRequests() == null ? Lists.newArrayList() : rd2.getAdditionalRequests()))) {
				return BigDecimal.ONE;
			} else {
				return getWeightCoefficient();
			}
		}
	},
	RoomStay(new BigDecimal("0.1")) {

		@Override
		public BigDecimal measure(final ReservationDomain rd1, ReservationDomain rd2) {
			// These are mutable working copies; stays are removed from them once paired below.
			List<RoomStayDomain> roomStays1 = Lists.newArrayList(rd1.getRoomStays());
			List<RoomStayDomain> roomStays2 = Lists.newArrayList(rd2.getRoomStays());
			// The set comparison comes first, so the same stays in a different order score 1
			// without any pairing.
			if (Objects.equal(Sets.newHashSet(roomStays1), Sets.newHashSet(roomStays2))) {
				return BigDecimal.ONE;
			} else {
				BigDecimal offset = BigDecimal.ONE;
				// Differing sizes scale the result by the smaller count over the larger, rounded
				// half-up to two decimals: 2 stays against 3 gives 0.67.
				if (roomStays1.size() != roomStays2.size()) {
					offset = new BigDecimal(Math.min(roomStays1.size(), roomStays2.size())).divide(new BigDecimal(Math.max(roomStays1.size(), roomStays2.size())), 2, RoundingMode.HALF_UP);
				}
				// score every pairing of room stays, then greedily pair them from the best score down
				Multimap<BigDecimal, Map.Entry<RoomStayDomain, RoomStayDomain>> matchMeasures = HashMultimap.<BigDecimal, Map.Entry<RoomStayDomain, RoomStayDomain>>create();
				for (RoomStayDomain roomStayDomain1 : roomStays1) {
					for (RoomStayDomain roomStayDomain2 : roomStays2) {
						// A pair's score is the product of all seven room-stay factors. A pair
						// differing only in room type and child count scores 0.1 × 0.2 = 0.02.
						BigDecimal matchMeasureValue = BigDecimal.ONE;
						for (RoomStayMeasureType each : RoomStayMeasureType.values()) {
							matchMeasureValue = matchMeasureValue.multiply(each.measure(roomStayDomain1, roomStayDomain2));
						}
						// Scores are the keys, so pairs with equal scores share one bucket, and
						// HashMultimap keeps a given pair only once per score.
						matchMeasures.put(matchMeasureValue, Maps.immutableEntry(roomStayDomain1, roomStayDomain2));
					}
				}
				List<BigDecimal> matchMeasureValues = Lists.newArrayList(matchMeasures.keySet());
				Collections.sort(matchMeasureValues, new Comparator<BigDecimal>() {

					@Override
					public int compare(BigDecimal b1, BigDecimal b2) {
						return b2.compareTo(b1);
					}
					
				});
				// The score starts from offset times this constant's weight of 0.1, so any
				// room-stay difference caps it at 0.1 before pair scores are multiplied in. One
				// stay against two, with a best pair scoring 1: 0.50 × 0.1 × 1 = 0.050.
				BigDecimal value = offset.multiply(getWeightCoefficient());
				// Greedy pass: distinct scores are walked from highest to lowest, and a pair is
				// taken only while both of its stays are still unmatched. Within one score, pairs
				// come in hash order, so ties fall either way. Stays left over from the longer
				// list add nothing beyond the offset.
				for (final BigDecimal matchMeasureValue : matchMeasureValues) {
					Collection<Map.Entry<RoomStayDomain, RoomStayDomain>> bestMatchs = matchMeasures.get(matchMeasureValue);
					for (Map.Entry<RoomStayDomain, RoomStayDomain> entry : bestMatchs) {
						RoomStayDomain roomStay1 = entry.getKey();
						RoomStayDomain roomStay2 = entry.getValue();
						if (roomStays1.contains(roomStay1) && roomStays2.contains(roomStay2)) {
							value = value.multiply(matchMeasureValue);
							// List.remove(Object) drops the first stay that is equal to the
							// matched one, as judged by the domain's equals.
							roomStays1.remove(roomStay1);
							roomStays2.remove(roomStay2);
						}
					}
				}
				return value;
			}
		}
	};
	
	/**
	 * Factors for one pair of room stays, following the same rule of 1 or the coefficient.
	 * AdultCount has the mildest penalty at 0.3; StaySpan, RoomType and RatePlan have the harshest
	 * at 0.1.
	 */
	protected enum RoomStayMeasureType {
		/**
		 * A stay span matches only when check-in and check-out both agree.
		 */
		StaySpan(new BigDecimal("0.1")) {
			@Override
			public BigDecimal measure(RoomStayDomain rd1, RoomStayDomain rd2) {
				if (ObjectUtils.equals(rd1.getCheckin(), rd2.getCheckin()) && ObjectUtils.equals(rd1.getCheckout(), rd2.getCheckout())) {
					return BigDecimal.ONE;
				} else {
					return getWeightCoefficient()
					;
				}
			}
		},
		RoomType(new BigDecimal("0.1")) {
			@Override
			public BigDecimal measure(RoomStayDomain rd1, RoomStayDomain rd2) {
				if (ObjectUtils.equals(rd1.getRoomTypeCode(), rd2.getRoomTypeCode())) {
					return BigDecimal.ONE;
				} else {
					return getWeightCoefficient();
				}
			}
		},
		RatePlan(new BigDecimal("0.1")) {
			@Override
			public BigDecimal measure(RoomStayDomain rd1, RoomStayDomain rd2) {
				if (ObjectUtils.equals(rd1.getRatePlanCode(), rd2.getRatePlanCode())) {
					return BigDecimal.ONE;
				} else {
					return getWeightCoefficient();
				}
			}
		},
		RoomCount(new BigDecimal("0.2")) {
			@Override
			public BigDecimal measure(RoomStayDomain rd1, RoomStayDomain rd2) {
				if (ObjectUtils.equals(rd1.getRoomCount(), rd2.getRoomCount())) {
					return BigDecimal.ONE;
				} else {
					return getWeightCoefficient();
				}
			}
		},
		AdultCount(new BigDecimal("0.3")) {
			@Override
			public BigDecimal measure(RoomStayDomain rd1, RoomStayDomain rd2) {
				if (ObjectUtils.equals(rd1.getAdultCount(), rd2.getAdultCount())) {
					return BigDecimal.ONE;
				} else {
					return getWeightCoefficient();
				}
			}
		},
		ChildCount(new BigDecimal("0.2")) {
			@Override
			public BigDecimal measure(RoomStayDomain rd1, RoomStayDomain rd2) {
				if (ObjectUtils.equals(rd1.getChildCount(), rd2.getChildCount())) {
					return BigDecimal.ONE;
				} else {
					return getWeightCoefficient();
				}
			}
		},
		Properties(new BigDecimal("0.2")) {
			@Override
			public BigDecimal measure(RoomStayDomain rd1, RoomStayDomain rd2) {
				if (ObjectUtils.equals(rd1.getProperties(), rd2.getProperties())) {
					return BigDecimal.ONE;
				} else {
					return getWeightCoefficient();
				}
			}
		};

		private BigDecimal weightCoefficient;

		private RoomStayMeasureType(BigDecimal weightCoefficient) {
			this.weightCoefficient = weightCoefficient;
		}
		
		public BigDecimal getWeightCoefficient() {
			return weightCoefficient;
		}

		public abstract BigDecimal measure(RoomStayDomain rd1, RoomStayDomain rd2);
	}
	
	/**
	 * The factor a constant returns on a mismatch, fixed per constant.
	 */
	private BigDecimal weightCoefficient;

	private MatchMeasureType(BigDecimal weightCoefficient) {
		this.weightCoefficient = weightCoefficient;
	}
	
	public BigDecimal getWeightCoefficient() {
		return weightCoefficient;
	}

	public abstract BigDecimal measure(ReservationDomain rd1, ReservationDomain rd2);
}
