// The example's convert script of pull v2: each retrieved room stay becomes one UpdateAvailability message.
return data?.roomStays?.collect { stay ->
    [key: 'UpdateAvailability', hotelCode: data.hotelCode, roomTypeCode: stay.roomTypeCode, ratePlanCode: stay.ratePlanCode,
     checkIn: stay.dateSpan?.start?.toString(), lengthOfStay: stay.lengthOfStay, roomCount: stay.roomCount]
} ?: []
