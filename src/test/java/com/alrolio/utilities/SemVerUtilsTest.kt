/*
 * Checks SemVerUtils' version comparison, its semver() extension and getLargerVersion. The cases
 * cover numeric ordering of each part, an extra fourth part, and the inputs for which the second
 * version is reported as greater.
 */
package com.alrolio.utilities

import com.alrolio.utilities.SemVerUtils.VersionComparison.EQUAL
import com.alrolio.utilities.SemVerUtils.VersionComparison.VERSION1_GREATER
import com.alrolio.utilities.SemVerUtils.VersionComparison.VERSION2_GREATER
import com.alrolio.utilities.SemVerUtils.semver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SemVerUtilsTest {

    @Test
    fun comparesVersionsNumericallyAndPrefersTheSecondWhenEmptyOrInvalid() {
        // Parts compare as numbers: 9 < 10, so 1.10.0 is greater even though "1.9.0" sorts after
        // "1.10.0" as text.
        assertEquals(VERSION2_GREATER, SemVerUtils.compareVersions("1.9.0", "1.10.0"))
        assertEquals(VERSION1_GREATER, SemVerUtils.compareVersions("2.0.0", "1.99.99"))
        assertEquals(EQUAL, SemVerUtils.compareVersions("1.2.3", "1.2.3"))
        // An extra trailing part makes the first version greater than the same three parts alone.
        assertEquals(VERSION1_GREATER, SemVerUtils.compareVersions("1.0.0.1", "1.0.0"))
        // An empty first version, an invalid second version and the two-part "1.0" against "0.0.1"
        // all report the second version as greater.
        assertEquals(VERSION2_GREATER, SemVerUtils.compareVersions("", "1.0.0"))
        assertEquals(VERSION2_GREATER, SemVerUtils.compareVersions("1.0.0", "1.x.0"))
        assertEquals(VERSION2_GREATER, SemVerUtils.compareVersions("1.0", "0.0.1"))

        assertTrue("1.2.0".semver() > "1.1.9".semver())
        assertEquals("3.0.0", SemVerUtils.getLargerVersion("3.0.0", "2.9.9"))
        // getLargerVersion returns the second string when the first is invalid or empty, and the
        // same string when both are equal.
        assertEquals("0.0.1", SemVerUtils.getLargerVersion("bad", "0.0.1"))
        assertEquals("1.0.0", SemVerUtils.getLargerVersion("", "1.0.0"))
        assertEquals("1.0.0", SemVerUtils.getLargerVersion("1.0.0", "1.0.0"))
    }
}
