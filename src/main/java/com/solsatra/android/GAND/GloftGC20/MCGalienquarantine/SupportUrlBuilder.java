/*
 * Builds the support URL from the app property URL-SUPPORT, but only when GameSettings.newsEnabled
 * is set. A stored record value can extend it: the text before the first underscore is encrypted
 * with MathUtil.encrypt and encoded, and the text after it is appended unchanged. Any exception on
 * the way gives null.
 */
package com.solsatra.android.GAND.GloftGC20.MCGalienquarantine;

import app.paging.Archive;

public final class SupportUrlBuilder {

    /**
     * In the shown code only index 7 is read, by buildSupportUrl.
     */
    private static String[] rmsKeyNames = {"rmsSMS", "Cm1zY2", "rmsPackageId", "rmsAvailableProfiles", "rmsRedeemUnlocked", "rmsItemType", "rmsUnlocked", "rmsMoneySpent", "rmsCurrentRegion", "rmsCurrentCarrier"};

    static {
        String[] smsPrefixes = {"933", "933", "933", "933"};
        String[] smsNumbers = {"5023", "5023", "5025", "5025"};
        String[] smsTexts = {"", "", "", ""};
        String[] itemCodes = {"Cash-1", "Cash-4", "Coin-1", "Coin-4", "Cash-2", "Cash-3", "Coin-2", "Coin-3"};
        String[] priceCents = {"2124", "2126", "2126", "2128", "2130"};
        int[] pricePoints = {100, 110, 120, 130};
        int[] cashAmounts = {25, 50, 100, 150};
        int[] coinAmounts = {25, 50, 100, 150};
    }

    /**
     * Returns record 1 of the named archive as a String, or null when the archive has no records,
     * the record is null or opening fails.
     */
    private static String readRecordString(String key) {
        try {
            Archive rec = Archive.open(key, true);
            if (rec.getNumRecords() > 0) {
                byte[] data = rec.getRecord(1);
                if (data != null) {
                    return new String(data);
                }
                return null;
            }
            return null;
        } catch (Exception e) {
            new StringBuffer("PaySMS.rmsLoad: Exception: ").append(e.toString());
            return null;
        } finally {
            try {
                // Runs on every path after the return value is set; its own failure is swallowed
                // so it cannot replace that value.
                Archive.closeAll();
            } catch (Exception e2) {
                new StringBuffer("PaySMS.rmsLoad: Exception: ").append(e2.toString());
            }
        }
    }

    public static String buildSupportUrl() {
        String url = null;
        boolean newsOn = GameSettings.newsEnabled;
        try {
            if (newsOn) {
                String baseUrl = MathUtil.appInstance.getAppProperty("URL-SUPPORT");
                if (baseUrl != null) {
                    String storedVal = readRecordString(rmsKeyNames[7]);
                    // A missing or empty record gives the base URL unchanged.
                    if (storedVal == null || storedVal.equals("")) {
                        url = baseUrl;
                    } else {
                        // Splits at the first underscore (char 95): "123_45" gives "123" and "45".
                        // Without an underscore indexOf returns -1, substring throws, and the
                        // catch leaves url null.
                        String idPart = storedVal.substring(0, storedVal.indexOf(95));
                        String amountPart = storedVal.substring(storedVal.indexOf(95) + 1);
                        byte[] idBytes = MathUtil.encrypt(idPart.getBytes(), "YOUR_SUPPORT_KEY");
                        // The base URL is used as-is, and the amount part is appended without
                        // encoding.
                        url = new StringBuffer().append(baseUrl).append("&extra_1=").append(MathUtil.encodeBytes(idBytes)).append("&extra_2=").append(amountPart).toString();
                    }
                }
            }
        } catch (Exception e) {
        }
        // Null when news is off, the property is absent or any step threw.
        return url;
    }
}
