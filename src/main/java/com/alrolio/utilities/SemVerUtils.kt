package com.alrolio.utilities

import android.util.Log

/**
 * Utility class for comparing semantic versions and getting the larger version.
 *
 * This provides a generic way to compare versions that follow semantic versioning
 * format (e.g. "1.0.0", "2.1.3", etc.).
 */
object SemVerUtils {
    private const val LOG_TAG = "SemVerUtils"

    /**
     * Extension function for String to provide semantic version comparison capabilities.
     * Allows version comparisons like: "1.2.0".semver() > "1.1.0".semver()
     */
    fun String.semver(): SemVer = SemVer(this)

    /**
     * Data class representing a semantic version that supports proper version comparison.
     * Implements Comparable for natural semantic version ordering.
     */
    data class SemVer(val version: String) : Comparable<SemVer> {
        // An empty or invalid side yields VERSION2_GREATER in either order, so a.compareTo(b) and
        // b.compareTo(a) both return -1 for such input.
        override fun compareTo(other: SemVer): Int {
            Log.d(LOG_TAG, "SemVer.compareTo: '$version' vs '${other.version}'")
            return when (compareVersions(version, other.version)) {
                VersionComparison.VERSION1_GREATER -> {
                    Log.d(LOG_TAG, "SemVer result: $version > ${other.version}")
                    1
                }
                VersionComparison.VERSION2_GREATER -> {
                    Log.d(LOG_TAG, "SemVer result: $version < ${other.version}")
                    -1
                }
                VersionComparison.EQUAL -> {
                    Log.d(LOG_TAG, "SemVer result: $version == ${other.version}")
                    0
                }
            }
        }

        override fun toString(): String = version
    }

    /**
     * Enum representing the result of comparing two versions
     */
    enum class VersionComparison {
        VERSION1_GREATER,
        /**
         * Also returned whenever either version is empty or fails validation, whatever the values.
         */
        VERSION2_GREATER,
        EQUAL
    }

    /**
     * Compares two semantic versions and returns which one is greater.
     *
     * @param version1 The first version to compare
     * @param version2 The second version to compare
     * @return VersionComparison indicating which version is greater or if they're equal
     */
    fun compareVersions(version1: String, version2: String): VersionComparison {
        Log.d(LOG_TAG, "Comparing versions - v1: '$version1', v2: '$version2'")

        val v1HasVersion = version1.isNotEmpty()
        val v2HasVersion = version2.isNotEmpty()

        Log.d(LOG_TAG, "Version status - v1HasVersion: $v1HasVersion, v2HasVersion: $v2HasVersion")

        // Always prefer version2 if either is empty
        if (!v1HasVersion || !v2HasVersion) {
            Log.d(LOG_TAG, "One or both versions empty, preferring version 2, returning VERSION2_GREATER")
            return VersionComparison.VERSION2_GREATER
        }

        // Compare versions by splitting on dots and comparing numerically
        val v1Parts = version1.split(".")
        val v2Parts = version2.split(".")

        Log.d(LOG_TAG, "Version components - v1: $v1Parts, v2: $v2Parts")

        // Basic validation - ensure both have at least major.minor.patch
        val v1Valid = v1Parts.size >= 3 && v1Parts.take(3).all { it.all(Char::isDigit) }
        val v2Valid = v2Parts.size >= 3 && v2Parts.take(3).all { it.all(Char::isDigit) }

        Log.d(LOG_TAG, "Version validity - v1Valid: $v1Valid, v2Valid: $v2Valid")

        // If either version is invalid, prefer version2
        if (!v1Valid || !v2Valid) {
            Log.d(LOG_TAG, "One or both versions invalid, preferring version 2, returning VERSION2_GREATER")
            return VersionComparison.VERSION2_GREATER
        }

        // Compare each component until we find a difference
        val minLength = minOf(v1Parts.size, v2Parts.size)
        Log.d(LOG_TAG, "Comparing ${minLength} version components")

        for (i in 0 until minLength) {
            // Falls back to 0 for a non-numeric fourth or later part ("x"), or for an all-digit
            // part too big for Int ("99999999999").
            val v1Part = v1Parts[i].toIntOrNull() ?: 0
            val v2Part = v2Parts[i].toIntOrNull() ?: 0

            Log.d(LOG_TAG, "Component $i - v1: $v1Part, v2: $v2Part")

            if (v1Part < v2Part) {
                Log.d(LOG_TAG, "v1 < v2, returning VERSION2_GREATER")
                return VersionComparison.VERSION2_GREATER
            } else if (v1Part > v2Part) {
                Log.d(LOG_TAG, "v1 > v2, returning VERSION1_GREATER")
                return VersionComparison.VERSION1_GREATER
            }
        }

        // All compared components are equal
        // Longer version is considered greater (1.0.0.1 > 1.0.0)
        return if (v1Parts.size < v2Parts.size) {
            Log.d(LOG_TAG, "v1 has fewer components, returning VERSION2_GREATER")
            VersionComparison.VERSION2_GREATER
        } else if (v1Parts.size > v2Parts.size) {
            Log.d(LOG_TAG, "v1 has more components, returning VERSION1_GREATER")
            VersionComparison.VERSION1_GREATER
        } else {
            Log.d(LOG_TAG, "Versions are equal, returning EQUAL")
            VersionComparison.EQUAL
        }
    }

    /**
     * Returns the larger of the two versions.
     * If the versions are equal, returns version1.
     *
     * @param version1 The first version
     * @param version2 The second version
     * @return The larger version (or version1 if they're equal)
     */
    fun getLargerVersion(version1: String, version2: String): String {
        Log.d(LOG_TAG, "Getting larger version between '$version1' and '$version2'")

        val semver1 = version1.semver()
        val semver2 = version2.semver()

        // If either input is empty or invalid, the first branch is false and the second true, so
        // version2 is returned. The else branch is reached only on EQUAL.
        val result = when {
            semver1 > semver2 -> {
                Log.d(LOG_TAG, "Version1 is larger, returning '$version1'")
                version1
            }

            semver1 < semver2 -> {
                Log.d(LOG_TAG, "Version2 is larger (or preferred), returning '$version2'")
                version2
            }

            else -> {
                Log.d(LOG_TAG, "Versions are equal, returning '$version1'")
                version1
            }
        }

        Log.d(LOG_TAG, "Larger version result: '$result'")
        return result
    }
}
