/*
 * Reports MongoDB client settings and server counters as string key-value pairs for the
 * StatusAware contract. status() first copies the client's MongoOptions into the map. It then
 * fetches the server status through ServerInfo and copies chosen fields from its connections,
 * globalLock and network sections when those sections are present. getStatusPrefix returns "mongo"
 * and getStatusKeys returns a fixed static set.
 */
package com.quasavex.nuke.common.module.rpc.status;

import com.mongodb.CommandResult;
import com.mongodb.Mongo;
import com.mongodb.MongoOptions;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.mongodb.monitor.ServerInfo;

public class MongoDBStatus implements StatusAware {

    public static final Logger LOGGER = LoggerFactory.getLogger(MongoDBStatus.class);

    public static final String NAME = "mongo";
    /**
     * The static block fills this set once. getStatusKeys returns this same instance, so any
     * change a caller makes to the returned set is seen by every later caller.
     */
    private static final Set<String> KEYS = new HashSet<String>();
    static {
        KEYS.add("connectionsPerHost");
        KEYS.add("threadsAllowedToBlockForConnectionMultiplier");
        KEYS.add("maxWaitTime");
        KEYS.add("connectTimeout");
        KEYS.add("socketTimeout");
        KEYS.add("socketKeepAlive");
        KEYS.add("autoConnectRetry");
        KEYS.add("maxAutoConnectRetryTime");
        KEYS.add("readPreference");
        KEYS.add("dbDecoderFactory");
        KEYS.add("dbEncoderFactory");
        KEYS.add("socketFactory");
        KEYS.add("description");
        KEYS.add("cursorFinalizerEnabled");
        KEYS.add("writeConcern");
    }

    /**
     * The client whose options are read and whose server status is requested. It is set only by
     * the constructor.
     */
    private Mongo mongo;

    public MongoDBStatus(Mongo mongo) {
        this.mongo = mongo;
    }

    @Override
    public String getStatusPrefix() {
        return NAME;
    }

    @Override
    public Set<String> getStatusKeys() {
        return KEYS;
    }

    @Override
    public Map<String, String> status() {
        // LinkedHashMap keeps insertion order, so a caller iterating the result sees the client
        // options first, then the connection, queue, active-client and network entries.
        Map<String, String> status  = new LinkedHashMap<String, String>();
        MongoOptions mongoOptions = mongo.getMongoOptions();
        
        // Primitive getters become their plain text. For example, an int of 100 becomes "100" and
        // a boolean becomes "true" or "false".
        status.put("connectionsPerHost", String.valueOf(mongoOptions.getConnectionsPerHost()));
        status.put("threadsAllowedToBlockForConnectionMultiplier", String.valueOf(mongoOptions.getThreadsAllowedToBlockForConnectionMultiplier()));
        status.put("maxWaitTime", String.valueOf(mongoOptions.getMaxWaitTime()));
        status.put("connectTimeout", String.valueOf(mongoOptions.getConnectTimeout()));
        status.put("socketTimeout", String.valueOf(mongoOptions.getSocketTimeout()));
        status.put("socketKeepAlive", String.valueOf(mongoOptions.isSocketKeepAlive()));
        status.put("autoConnectRetry", String.valueOf(mongoOptions.isAutoConnectRetry()));
        status.put("maxAutoConnectRetryTime", String.valueOf(mongoOptions.getMaxAutoConnectRetryTime()));
        // String.valueOf on a null object returns the text "null" instead of failing, so unset
        // values such as a factory or the description still produce an entry.
        status.put("readPreference", String.valueOf(mongoOptions.getReadPreference()));
        status.put("dbDecoderFactory", String.valueOf(mongoOptions.getDbDecoderFactory()));
        status.put("dbEncoderFactory", String.valueOf(mongoOptions.getDbEncoderFactory()));
        status.put("socketFactory", String.valueOf(mongoOptions.getSocketFactory()));
        status.put("description", String.valueOf(mongoOptions.getDescription()));
        status.put("cursorFinalizerEnabled", String.valueOf(mongoOptions.isCursorFinalizerEnabled()));
        
        // A new ServerInfo is built on each call, so every status() call makes a new server status
        // request. No exception is caught here, so a failure of that request reaches the caller.
        CommandResult serverStatus = new ServerInfo(mongo).getServerStatus();
        // Each section is cast to Map and skipped when it is absent. A missing field inside a
        // section that is present still adds an entry, with the text "null".
        Map connectionMap = (Map) serverStatus.get("connections");
        if (connectionMap != null) {
            status.put("connection.current", String.valueOf(connectionMap.get("current")));
            status.put("connection.available", String.valueOf(connectionMap.get("available")));
            status.put("connection.totalCreated", String.valueOf(connectionMap.get("totalCreated")));
        }
        
        Map globalLockMap = (Map) serverStatus.get("globalLock");
        // currentQueue and activeClients are nested under globalLock, so they are read only when
        // globalLock exists. Each is then checked on its own, so one can be present without the
        // other.
        if(globalLockMap != null) {
            Map currentQueueMap = (Map) globalLockMap.get("currentQueue");
            if(currentQueueMap != null) {
                status.put("currentQueue.total", String.valueOf(currentQueueMap.get("total")));
                status.put("currentQueue.readers", String.valueOf(currentQueueMap.get("readers")));
                status.put("currentQueue.writers", String.valueOf(currentQueueMap.get("writers")));
            }

            Map activeClientMap = (Map) globalLockMap.get("activeClients");
            if(activeClientMap != null) {
                status.put("activeClients.total", String.valueOf(activeClientMap.get("total")));
                status.put("activeClients.readers", String.valueOf(activeClientMap.get("readers")));
                status.put("activeClients.writers", String.valueOf(activeClientMap.get("writers")));
            }
        }
        
        // The network counters are added last, and only if the network section exists.
        Map networkMap = (Map) serverStatus.get("network");
        if(networkMap != null) {
            status.put("network.bytesIn", String.valueOf(networkMap.get("bytesIn")));
            status.put("network.bytesOut", String.valueOf(networkMap.get("bytesOut")));
            status.put("network.numRequests", String.valueOf(networkMap.get("numRequests")));
        }
        return status;
    }

}
