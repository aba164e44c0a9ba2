/*
 * Forwards resource storage to a remote server over HTTP. Raw content is posted to, or fetched
 * from, /resource plus the path, using a fresh SimpleClientImpl for each call. Objects go through
 * JSON-RPC calls named store and get on /object.rpc. Every client is handed the same
 * RetryExecutor, so all operations of one instance share its retry behaviour.
 */
package com.quasavex.nuke.common.module.groovy;

import com.quasavex.nuke.common.ws.client.JSONRPCClient;
import com.quasavex.nuke.common.ws.client.RetryExecutor;
import com.quasavex.nuke.common.ws.client.SimpleClientImpl;
import com.quasavex.nuke.common.ws.client.http.URLWrapper;

import java.io.InputStream;
import java.io.Reader;

public class S3ResourceService implements IResourceService {
	private String s3ServerUrl;
	private RetryExecutor retryExecutor = new RetryExecutor(1, 5);
	public S3ResourceService(String s3ServerUrl) {
		this.s3ServerUrl = s3ServerUrl;
	}
	@Override
	public void put(String path, String contentType, Reader reader,
			String charset) {
		SimpleClientImpl client = new SimpleClientImpl();
		client.setContentType(contentType);
		client.setLogEnabled(false);
		client.setExecutor(retryExecutor);
		client.setEncoding(charset);
		// The path is appended unchanged, so it must already begin with a slash; nothing here adds
		// one.
		client.post(new URLWrapper(s3ServerUrl + "/resource" + path, "s3_upload"), reader);
	}

	@Override
	public void put(String path, String contentType, InputStream inputStream) {
		SimpleClientImpl client = new SimpleClientImpl();
		client.setContentType(contentType);
		client.setLogEnabled(false);
		client.setExecutor(retryExecutor);
		client.post(new URLWrapper(s3ServerUrl +"/resource" + path, "s3_upload"), inputStream);
	}
	@Override
	public void putAsJSON(String path, Object object) {
		JSONRPCClient rpcClient = new JSONRPCClient();
		rpcClient.setExecutor(retryExecutor);
		// The path and the object travel together as the two positional arguments of the remote
		// store call.
		rpcClient.service(new URLWrapper(s3ServerUrl + "/object.rpc", "s3_upload"), "store", new Object[] {path, object});
	}

	@Override
	public InputStream getAsStream(String path) {
		SimpleClientImpl client = new SimpleClientImpl();
		client.setLogEnabled(false);
		client.setExecutor(retryExecutor);
		return client.getAsStream(new URLWrapper(s3ServerUrl + "/resource" + path, "s3_download"));
	}
	@Override
	public Object getAsObject(String path) {
		JSONRPCClient rpcClient = new JSONRPCClient();
		rpcClient.setExecutor(retryExecutor);
		return rpcClient.service(new URLWrapper(s3ServerUrl + "/object.rpc", "s3_upload"), "get", new Object[] {path});
	}
}
