/*
 * Stand-in for Retrofit's GsonConverterFactory under the package the app imports; converter-gson
 * 2.0.0-beta3, the version that fits the app's callbacks, keeps it in package retrofit2. It hands on
 * to that factory.
 */
package retrofit2.converter.gson;

import retrofit2.Converter;

public final class GsonConverterFactory {

    private GsonConverterFactory() {
    }

    public static Converter.Factory create() {
        return retrofit2.GsonConverterFactory.create();
    }
}
