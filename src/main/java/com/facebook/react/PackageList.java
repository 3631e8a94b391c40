package com.facebook.react;

import com.facebook.react.shell.MainReactPackage;
import com.reactnativecommunity.asyncstorage.AsyncStoragePackage;

import expo.modules.ExpoModulesPackage;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The React Native packages of this app, as React Native's autolinking would list them: the main
 * package, AsyncStorage's and Expo's, which carries the Expo modules of ExpoModulesPackageList.
 */
public class PackageList {
    public PackageList(ReactNativeHost reactNativeHost) {
    }

    public ArrayList<ReactPackage> getPackages() {
        return new ArrayList<>(Arrays.<ReactPackage>asList(
            new MainReactPackage(),
            new AsyncStoragePackage(),
            new ExpoModulesPackage()
        ));
    }
}
