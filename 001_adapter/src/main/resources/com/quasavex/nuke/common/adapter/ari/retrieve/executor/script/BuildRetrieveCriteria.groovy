import com.quasavex.nuke.ari.model.DateSpan
import com.quasavex.nuke.ari.model.RetrieveChangeCriteria
import org.joda.time.DateTime
import org.joda.time.LocalDate

// Builds the retrieve criteria of a task from its job properties (retrieve.*) and the hotel's profile
// (optional keys roomTypeCodes, ratePlanCodes, maxLengthOfStay).
def codes = { value -> value == null ? null : (value instanceof Collection ? value : value.toString().split(',')).collect { it.toString().trim() }.findAll { it } as Set }
def hotelProfile = profile instanceof Map ? profile : [:]

def criteria = new RetrieveChangeCriteria()
criteria.hotelCode = properties['retrieve.hotelCode']
criteria.type = properties['retrieve.type']
if (properties['retrieve.since'] != null && criteria.type != 'All') {
    criteria.since = new DateTime(properties['retrieve.since']).millis
}
criteria.dateSpan = new DateSpan(new LocalDate(properties['retrieve.start']), new LocalDate(properties['retrieve.end']))
criteria.roomTypeCodes = codes(properties['retrieve.roomTypeCodes'] ?: hotelProfile['roomTypeCodes'])
criteria.ratePlanCodes = codes(properties['retrieve.ratePlanCodes'] ?: hotelProfile['ratePlanCodes'])
if (hotelProfile['maxLengthOfStay']) {
    criteria.losCandidates = (1..(hotelProfile['maxLengthOfStay'] as int)) as Set
}
criteria.requestCategories = codes(properties['retrieve.request.categories'])
def taskProperties = new Properties()
properties.each { key, value ->
    if (key.toString().startsWith('retrieve.properties.')) {
        taskProperties.put(key.toString().substring('retrieve.properties.'.length()), value.toString())
    }
}
criteria.properties = taskProperties.isEmpty() ? null : taskProperties
return criteria
