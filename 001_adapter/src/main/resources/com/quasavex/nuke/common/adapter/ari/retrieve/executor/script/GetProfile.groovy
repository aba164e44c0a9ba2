import com.quasavex.nuke.common.ws.client.JSONRPCClient

// Gets the profile of hotel retrieve.hotelCode: JSON-RPC method get.profile.method at get.profile.url with
// (supplierCode, hotelCode); without a url the profile only names the hotel.
def profileUrl = properties['get.profile.url']
if (!profileUrl) {
    return [hotelCode: properties['retrieve.hotelCode']]
}
return new JSONRPCClient().service(profileUrl.toString(), properties['get.profile.method'].toString(),
        properties['retrieve.supplierCode'], properties['retrieve.hotelCode'])
