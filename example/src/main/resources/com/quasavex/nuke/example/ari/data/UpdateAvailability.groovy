// The example's update script of pull v2, run by the agent on each UpdateAvailability message: it reports what
// it would push to the channel.
return "${parameter.hotelCode} ${parameter.roomTypeCode}/${parameter.ratePlanCode} ${parameter.checkIn} los ${parameter.lengthOfStay} count ${parameter.roomCount}".toString()
