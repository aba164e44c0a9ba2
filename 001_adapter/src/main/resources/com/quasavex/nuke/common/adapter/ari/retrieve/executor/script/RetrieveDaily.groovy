import com.quasavex.nuke.ari.client.RetrieveDailyChangeServiceProxy
import com.quasavex.nuke.ari.model.Contract
import com.quasavex.nuke.common.adapter.ari.ARIWebserviceClient

// Retrieves the daily data (nuke ARI GetDailyChange) at retrieve.address.
def proxy = new RetrieveDailyChangeServiceProxy()
proxy.serviceClient = new ARIWebserviceClient()
proxy.url = properties['retrieve.address'].toString()
return proxy.getDailyChange(criteria, new Contract(properties['contract.channelCode'], properties['contract.supplierCode']))
