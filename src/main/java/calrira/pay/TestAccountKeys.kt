package calrira.pay

// Key for the PAX test account.
val paxTestAccountKey = "key_pax_test_account"
