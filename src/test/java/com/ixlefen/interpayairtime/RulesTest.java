/*
 * Unit-tests the helpers behind the screens: the Ghana mobile number pattern, the amount pattern,
 * conversion to server number form, the HMAC helper against a fixed expected digest, and the
 * product-type de-duplication and filtering that DetailsFragment uses.
 */
package com.ixlefen.interpayairtime;

import com.ixlefen.interpayairtime.Fragmetns.DetailsFragment;
import com.ixlefen.interpayairtime.Model.GetOprProduct;
import com.ixlefen.interpayairtime.Utilities.Encryption;
import com.ixlefen.interpayairtime.Utilities.Helper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    Helper helper = new Helper();

    @Test
    public void mobileNumberPattern() {
        // Accepted forms are +233, 233, 0 or nothing, followed by nine digits whose first digit is
        // not 0.
        for (String valid : new String[]{"+233241234567", "233241234567", "0241234567", "241234567"}) {
            assertTrue(valid, helper.isValidMobileNumber(valid));
        }
        // Refused: a 0 after the code, ten or eight digits after the 0, a foreign code, and a
        // letter.
        for (String invalid : new String[]{"+233041234567", "0041234567", "02412345678", "024123456", "+447911123456", "024123456a"}) {
            assertFalse(invalid, helper.isValidMobileNumber(invalid));
        }
    }

    @Test
    public void amountPattern() {
        // Positive amounts with at most two decimals, no leading zero on whole numbers, and an
        // integer part of up to eleven digits.
        for (String valid : new String[]{"10", "0.5", "0.05", "10.25", "99999999999"}) {
            assertTrue(valid, helper.validateAmount(valid));
        }
        // Refused: zero in any form, a third decimal, a sign or comma, and twelve digits.
        for (String invalid : new String[]{"0", "0.00", "01", "10.123", "-5", "1,5", "999999999999"}) {
            assertFalse(invalid, helper.validateAmount(invalid));
        }
    }

    @Test
    public void serverMobileNumberKeepsLastNineDigitsAfterGhanaCode() {
        assertEquals("+233241234567", helper.getServerMobileNumber("0241234567"));
        assertEquals("+233241234567", helper.getServerMobileNumber("+233241234567"));
        assertEquals("+233241234567", helper.getServerMobileNumber("241234567"));
    }

    @Test
    public void hmacMatchesRfc4231TestCase2() {
        // The helper takes the message first and the key second.
        assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
                Encryption.hmac("what do ya want for nothing?", "Jefe"));
    }

    static GetOprProduct product(String id, String type) throws Exception {
        // Only id and type name are set; the other strings parse as empty and the price is built
        // from null.
        return new GetOprProduct(new JSONObject("{\"id\":\"" + id + "\",\"productType\":{\"name\":\"" + type + "\"}}"));
    }

    static String ids(ArrayList<GetOprProduct> products) {
        StringBuilder ids = new StringBuilder();
        for (GetOprProduct product : products) {
            ids.append(product.getId());
        }
        return ids.toString();
    }

    @Test
    public void productTypesAreListedOnceAndFilterKeepsOneType() throws Exception {
        GetOprProduct[] products = {product("1", "Data"), product("2", "Airtime"), product("3", "Data"),
                product("4", "data"), product("5", "Airtime")};
        // Keeps the first product of each type in input order; the match is case-sensitive, so
        // data stays apart from Data.
        assertEquals("124", ids(DetailsFragment.removeDuplicates(products)));
        assertEquals("", ids(DetailsFragment.removeDuplicates(new GetOprProduct[0])));
        // Product 3's type keeps Data products 1 and 3 but not the lower-case 4; product 2's type
        // keeps Airtime products 2 and 5.
        assertEquals("13", ids(DetailsFragment.getFilteredProductsNameArray(products[2], products)));
        assertEquals("25", ids(DetailsFragment.getFilteredProductsNameArray(products[1], products)));
    }
}
