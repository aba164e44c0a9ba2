/*
 * Adapts the dswitch RetrieveAvailabilityUpdateService interface onto the nuke context-aware
 * retrieve service. Each call converts the dswitch criteria and contract into nuke models, creates
 * a ServiceContext with a fresh random UUID, delegates to the injected service and converts the
 * result back. getAvailabilityChange returns full room stays with their rates, while getChanges
 * returns only hotel code and date span. The two static maps translate each dswitch retrieve type
 * into the nuke criteria type and its request categories.
 */
package com.quasavex.nuke.common.adapter.ari.avail.retrieve.impl.server;

import com.quasavex.dswitch.ari.RetrieveAvailabilityUpdateService;
import com.quasavex.dswitch.ari.model.ARIChange;
import com.quasavex.dswitch.ari.model.AvailabilityUpdate;
import com.quasavex.dswitch.ari.model.Contract;
import com.quasavex.dswitch.ari.model.DateSpan;
import com.quasavex.dswitch.ari.model.OccupancyRate;
import com.quasavex.dswitch.ari.model.Rate;
import com.quasavex.dswitch.ari.model.RetrieveChangeCriteria;
import com.quasavex.dswitch.ari.model.RoomRate;
import com.quasavex.dswitch.ari.model.RoomStay;
import com.quasavex.nuke.ari.ContextAwareRetrieveAvailabilityUpdateService;
import com.quasavex.nuke.ari.model.ServiceContext;
import com.google.common.base.Preconditions;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.SetMultimap;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class DSwitchRetrieveAvailabilityUpdateServiceImpl implements RetrieveAvailabilityUpdateService {

	/**
	 * retrieve type(请求类型) to request categories(请求数据类别):
	 * ChangeInventory -> Inventory, ChangeRate -> Rate
	 */
	private final static SetMultimap<String, String> REQUEST_CATEGORIES_MAP;

	/**
	 * retrieve type(请求类型) to criteria type; ChangeInventory and ChangeRate
	 * both map to Change, the others map to themselves
	 */
	private final static Map<String, String> CRITERIAS_TYPE_MAP;

	static {
		REQUEST_CATEGORIES_MAP = HashMultimap.create();
		REQUEST_CATEGORIES_MAP.put("ChangeInventory", "Inventory");
		REQUEST_CATEGORIES_MAP.put("ChangeRate", "Rate");

		CRITERIAS_TYPE_MAP = Maps.newHashMap();
		CRITERIAS_TYPE_MAP.put("All", "All");
		CRITERIAS_TYPE_MAP.put("Avail", "Avail");
		CRITERIAS_TYPE_MAP.put("Change", "Change");
		CRITERIAS_TYPE_MAP.put("ChangeInventory", "Change");
		CRITERIAS_TYPE_MAP.put("ChangeRate", "Change");
		CRITERIAS_TYPE_MAP.put("Close", "Close");
	}

	/**
	 * Delegate injected through the setter; it must be set before either public method is called.
	 */
	private ContextAwareRetrieveAvailabilityUpdateService contextAwareRetrieveAvailabilityUpdateService;

	@Override
	public AvailabilityUpdate getAvailabilityChange(RetrieveChangeCriteria retrieveChangeCriteria, Contract contract) {
		// Conversion runs before delegation, so an unsupported retrieve type fails here with a
		// NullPointerException from Preconditions and the delegate is never called.
		com.quasavex.nuke.ari.model.RetrieveChangeCriteria nukeRetrieveChangeCriteria = convertRetrieveChangeCriteria(retrieveChangeCriteria);
		com.quasavex.nuke.ari.model.Contract nukeContract = convertContract(contract);

		// A new random id per call, so no two calls share a context.
		ServiceContext serviceContext = new ServiceContext(UUID.randomUUID().toString());

		com.quasavex.nuke.ari.model.AvailabilityUpdate nukeAvailabilityUpdate = contextAwareRetrieveAvailabilityUpdateService.getAvailabilityChange(nukeRetrieveChangeCriteria, //
				nukeContract, serviceContext);

		List<RoomStay> roomStays = Lists.newArrayList();

		// A null room stay list from the delegate yields an update with an empty list rather than
		// null.
		List<com.quasavex.nuke.ari.model.RoomStay> nukeRoomStays = nukeAvailabilityUpdate.getRoomStays();
		if (nukeRoomStays != null) {
			for (com.quasavex.nuke.ari.model.RoomStay nukeRoomStay : nukeRoomStays) {
				roomStays.add(convertRoomStay(nukeRoomStay));
			}
		}

		AvailabilityUpdate availabilityUpdate = new AvailabilityUpdate();
		availabilityUpdate.setHotelCode(nukeAvailabilityUpdate.getHotelCode());
		availabilityUpdate.setRoomStays(roomStays);
		return availabilityUpdate;
	}

	/**
	 * Copies one nuke room stay field by field. Each room rate becomes a dswitch RoomRate whose
	 * occupancy rate keeps the currency code and whose rates carry amount before tax, amount after
	 * tax and guest count, with the days passed on as given. A null room rate list yields an empty
	 * list.
	 */
	private RoomStay convertRoomStay(com.quasavex.nuke.ari.model.RoomStay nukeRoomStay) {
		List<RoomRate> roomRates = Lists.newArrayList();
		List<com.quasavex.nuke.ari.model.RoomRate> nukeRoomRates = nukeRoomStay.getRoomRates();

		if (nukeRoomRates != null) {
			for (com.quasavex.nuke.ari.model.RoomRate nukeRoomRate : nukeRoomRates) {
				List<Rate> rates = Lists.newArrayList();

				for (com.quasavex.nuke.ari.model.Rate nukeRate : nukeRoomRate.getOccupancyRate().getRates()) {
					rates.add(new Rate(nukeRate.getAmountBeforeTax(), nukeRate.getAmountAfterTax(), nukeRate.getGuestCount()));
				}

				OccupancyRate occupancyRate = new OccupancyRate();
				occupancyRate.setCurrencyCode(nukeRoomRate.getOccupancyRate().getCurrencyCode());
				occupancyRate.setRates(rates);

				roomRates.add(new RoomRate(occupancyRate, nukeRoomRate.getDays()));
			}
		}

		RoomStay roomStay = new RoomStay();
		roomStay.setDateSpan(convertDateSpan(nukeRoomStay.getDateSpan()));
		roomStay.setLengthOfStay(nukeRoomStay.getLengthOfStay());
		roomStay.setProperties(nukeRoomStay.getProperties());
		roomStay.setRatePlanCode(nukeRoomStay.getRatePlanCode());
		roomStay.setRoomTypeCode(nukeRoomStay.getRoomTypeCode());
		roomStay.setRoomCount(nukeRoomStay.getRoomCount());
		roomStay.setRoomRates(roomRates);
		return roomStay;
	}

	/**
	 * Copies start and end unchanged; a null date span throws NullPointerException.
	 */
	private DateSpan convertDateSpan(com.quasavex.nuke.ari.model.DateSpan dt) {
		return new DateSpan(dt.getStart(), dt.getEnd());
	}

	@Override
	public List<ARIChange> getChanges(List<RetrieveChangeCriteria> retrieveChangeCriterias, Contract contract) {
		// Criteria are converted in input order and all sent in one delegate call, so one
		// unsupported type rejects the whole list before delegation.
		List<com.quasavex.nuke.ari.model.RetrieveChangeCriteria> nukeRetrieveChangeCriterias = Lists.newArrayList();
		for (RetrieveChangeCriteria retrieveChangeCriteria : retrieveChangeCriterias) {
			nukeRetrieveChangeCriterias.add(convertRetrieveChangeCriteria(retrieveChangeCriteria));
		}

		com.quasavex.nuke.ari.model.Contract nukeContract = convertContract(contract);
		ServiceContext serviceContext = new ServiceContext(UUID.randomUUID().toString());

		List<com.quasavex.nuke.ari.model.ARIChange> nukeARIChanges = contextAwareRetrieveAvailabilityUpdateService.getChanges(nukeRetrieveChangeCriterias, //
				nukeContract, serviceContext);
		List<ARIChange> ariChanges = Lists.newArrayList();

		// Each nuke change gives one dswitch change, in the delegate's order, keeping only hotel
		// code and date span.
		for (com.quasavex.nuke.ari.model.ARIChange nukeARIChange : nukeARIChanges) {
			DateSpan dateSpan = convertDateSpan(nukeARIChange.getDateSpan());
			ARIChange ariChange = new ARIChange(nukeARIChange.getHotelCode(), dateSpan);
			ariChanges.add(ariChange);
		}

		return ariChanges;
	}

	/**
	 * Only supplier and channel codes are carried over to the nuke contract.
	 */
	private com.quasavex.nuke.ari.model.Contract convertContract(Contract contract) {
		com.quasavex.nuke.ari.model.Contract nukeContract = new com.quasavex.nuke.ari.model.Contract();
		nukeContract.setSupplierCode(contract.getSupplierCode());
		nukeContract.setChannelCode(contract.getChannelCode());
		return nukeContract;
	}

	/**
	 * Builds a new nuke date span from start and end; the other fields go to the nuke setters as
	 * the dswitch getters return them.
	 */
	private com.quasavex.nuke.ari.model.RetrieveChangeCriteria convertRetrieveChangeCriteria(RetrieveChangeCriteria retrieveChangeCriteria) {
		com.quasavex.nuke.ari.model.RetrieveChangeCriteria nukeRetrieveChangeCriteria = new com.quasavex.nuke.ari.model.RetrieveChangeCriteria();
		com.quasavex.nuke.ari.model.DateSpan dateSpan = new com.quasavex.nuke.ari.model.DateSpan();
		dateSpan.setStart(retrieveChangeCriteria.getDateSpan().getStart());
		dateSpan.setEnd(retrieveChangeCriteria.getDateSpan().getEnd());

		nukeRetrieveChangeCriteria.setDateSpan(dateSpan);
		nukeRetrieveChangeCriteria.setHotelCode(retrieveChangeCriteria.getHotelCode());
		nukeRetrieveChangeCriteria.setLosCandidates(retrieveChangeCriteria.getLosCandidates());
		nukeRetrieveChangeCriteria.setProperties(retrieveChangeCriteria.getProperties());
		nukeRetrieveChangeCriteria.setRatePlanCodes(retrieveChangeCriteria.getRatePlanCodes());
		nukeRetrieveChangeCriteria.setRoomTypeCodes(retrieveChangeCriteria.getRoomTypeCodes());
		nukeRetrieveChangeCriteria.setSince(retrieveChangeCriteria.getSince());

		// Guava's multimap get returns an empty set, never null, for types without categories:
		// "ChangeRate" gives {"Rate"}, while "All" or "Avail" gives an empty set.
		Set<String> requestCategories = REQUEST_CATEGORIES_MAP.get(retrieveChangeCriteria.getType());

		// A type missing from the map, including null, makes this null, and checkNotNull then
		// throws NullPointerException with the message; for example, "ChangeInventory" becomes
		// "Change", while "Foo" throws.
		String type = CRITERIAS_TYPE_MAP.get(retrieveChangeCriteria.getType());
		Preconditions.checkNotNull(type, "unsupport retrieve type[" + retrieveChangeCriteria.getType() + "]");

		nukeRetrieveChangeCriteria.setRequestCategories(requestCategories);
		nukeRetrieveChangeCriteria.setType(type);

		return nukeRetrieveChangeCriteria;
	}

	public void setContextAwareRetrieveAvailabilityUpdateService(ContextAwareRetrieveAvailabilityUpdateService contextAwareRetrieveAvailabilityUpdateService) {
		this.contextAwareRetrieveAvailabilityUpdateService = contextAwareRetrieveAvailabilityUpdateService;
	}

}
