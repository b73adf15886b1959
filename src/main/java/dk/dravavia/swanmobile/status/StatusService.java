package dk.dravavia.swanmobile.status;

import dk.dravavia.swanmobile.network.BasicAuthOkHttpClient;
import dk.dravavia.swanmobile.network.ClientService;
import dk.dravavia.swanmobile.network.model.PhoneStatus;

import java.util.concurrent.Executors;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Responsible for setting up the connection to the status service API endpoint used to report
 * the local phone status.
 */
public class StatusService {

    ClientService client;
    public String phoneNumber;
    PhoneStatus phoneStatus;

    /**
     * The builder is shared across calls, so each setBaseUrl replaces the previous base URL before
     * a new client is built.
     */
    private final Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
            .client(BasicAuthOkHttpClient.getClient())
            .callbackExecutor(Executors.newSingleThreadExecutor())
            .addConverterFactory(GsonConverterFactory.create());


    /**
     * Init service with a base URL.
     */
    public final void setBaseUrl(String baseUrl) {
        retrofitBuilder.baseUrl(baseUrl);
        // client stays null until this runs, so setBaseUrl must precede any use of client.
        client = retrofitBuilder.build().create(ClientService.class);
    }

}
