package com.lanmerix.cine.provider;

import androidx.core.content.FileProvider;

/**
 * Inherits all behaviour from androidx FileProvider and adds none of its own.
 */
public class LegacyCompatFileProvider extends FileProvider {
}
