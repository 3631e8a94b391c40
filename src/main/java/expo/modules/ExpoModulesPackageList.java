package expo.modules;

import com.brivevia.limit.limitnative.LimitNativeModule;

import expo.modules.adapters.react.ReactAdapterPackage;
import expo.modules.core.interfaces.Package;
import expo.modules.fetch.ExpoFetchModule;
import expo.modules.kotlin.ModulesProvider;
import expo.modules.kotlin.modules.Module;
import expo.modules.splashscreen.SplashScreenModule;

import java.util.Arrays;
import java.util.List;

/**
 * The Expo packages and modules of this app, as Expo's autolinking would list them. Expo loads
 * this class by name.
 */
public class ExpoModulesPackageList implements ModulesProvider {
    public static List<Package> getPackageList() {
        return Arrays.<Package>asList(new ReactAdapterPackage());
    }

    @Override
    public List<Class<? extends Module>> getModulesList() {
        return Arrays.<Class<? extends Module>>asList(
            ExpoFetchModule.class,
            SplashScreenModule.class,
            LimitNativeModule.class
        );
    }
}
