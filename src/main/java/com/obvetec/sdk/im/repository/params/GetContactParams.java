/*
 * Paging request for contacts; both ints default to 0 when left unset.
 */
package com.obvetec.sdk.im.repository.params;

public class GetContactParams {

    public int limit;
    public int page;
}
