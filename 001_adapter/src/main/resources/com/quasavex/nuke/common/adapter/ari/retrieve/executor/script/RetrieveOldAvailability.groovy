import com.quasavex.nuke.common.adapter.ari.RetrieveAvailabilityChangeServiceProxy
import com.quasavex.nuke.common.adapter.ari.retrieve.support.ARIUtils
import com.quasavex.nuke.common.ws.client.http.URLWrapper

// Retrieves the availability from an old DSwitch ARI endpoint at retrieve.address, as a nuke ARI AvailabilityUpdate.
def supplierCode = properties['contract.supplierCode'].toString()
def proxy = new RetrieveAvailabilityChangeServiceProxy(new URLWrapper(properties['retrieve.address'].toString(), 'retrieve.' + supplierCode.toUpperCase()))
def update = proxy.getAvailabilityChange(ARIUtils.toOldCriteria(criteria),
        new com.quasavex.dswitch.ari.model.Contract(properties['contract.channelCode'], supplierCode))
return update == null ? null : ARIUtils.toNewAvailabilityUpdate(update)
