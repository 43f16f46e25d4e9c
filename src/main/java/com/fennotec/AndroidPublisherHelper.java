package com.fennotec;

import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.androidpublisher.AndroidPublisher;
import com.google.api.services.androidpublisher.AndroidPublisherScopes;
import com.manager.SDKManager;

import java.io.File;
import java.util.Collections;

/**
 * Builds the Google Play Developer API client that checks purchases on the server side.
 */
public class AndroidPublisherHelper {
	/**
	 * Authorises as the service account with its .p12 key file. Throws when the key can't be read.
	 */
	public static AndroidPublisher init(String serviceAccountEmail, String p12FilePath) throws Exception {
		HttpTransport transport = new NetHttpTransport();
		JsonFactory jsonFactory = GsonFactory.getDefaultInstance();
		GoogleCredential credential = new GoogleCredential.Builder()
				.setTransport(transport)
				.setJsonFactory(jsonFactory)
				.setServiceAccountId(serviceAccountEmail)
				.setServiceAccountScopes(Collections.singleton(AndroidPublisherScopes.ANDROIDPUBLISHER))
				.setServiceAccountPrivateKeyFromP12File(new File(p12FilePath))
				.build();
		return new AndroidPublisher.Builder(transport, jsonFactory, credential)
				.setApplicationName(SDKManager.getPackgeName())
				.build();
	}
}
