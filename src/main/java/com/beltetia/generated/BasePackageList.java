/*
 * Lists the Expo unimodule packages the app registers: audio and video, constants, file system,
 * image loader and permissions, with a new instance of each built on every call.
 */
package com.beltetia.generated;

import expo.modules.av.AVPackage;
import expo.modules.constants.ConstantsPackage;
import expo.modules.filesystem.FileSystemPackage;
import expo.modules.imageloader.ImageLoaderPackage;
import expo.modules.permissions.PermissionsPackage;

import org.unimodules.core.interfaces.Package;

import java.util.Arrays;
import java.util.List;

public class BasePackageList {

     /**
      * Arrays.asList returns a fixed-size list backed by the array, so callers cannot add or
      * remove packages from it.
      */
     public List<Package> getPackageList() {
         return Arrays.<Package>asList(
                new AVPackage(),
                 
                new ConstantsPackage(),
                new FileSystemPackage(),
                new ImageLoaderPackage(),
                 new PermissionsPackage()
            );
    }
}
