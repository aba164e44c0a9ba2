import com.quasavex.nuke.ari.client.RetrieveAvailabilityChangeServiceProxy
import com.quasavex.nuke.ari.model.Contract
import com.quasavex.nuke.common.adapter.ari.ARIWebserviceClient

// Retrieves the availability (nuke ARI GetAvailabilityChange) at retrieve.address.
def proxy = new RetrieveAvailabilityChangeServiceProxy()
proxy.serviceClient = new ARIWebserviceClient()
proxy.url = properties['retrieve.address'].toString()
return proxy.getAvailabilityChange(criteria, new Contract(properties['contract.channelCode'], properties['contract.supplierCode']))
