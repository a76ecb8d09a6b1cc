package com.elvilia.apkupdate;

import androidx.core.content.FileProvider;

/**
 * Empty subclass gives this library its own provider class, so its manifest entry need not clash
 * with the app's FileProvider.
 */
public class ApkUpdateFileProvider extends FileProvider{
}
