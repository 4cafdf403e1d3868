package cb.smg.process.management;

import cb.smg.general.utility.CBBag;
import cb.smg.general.utility.CBBagFactory;
import cb.smg.general.utility.CBCaller;
import cb.smg.general.utility.CBDataSource;
import cb.smg.general.utility.CBException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Example services on SMG.SMG_EXAMPLE_ACCOUNT, registered as EXAMPLE_DEPOSIT,
 * EXAMPLE_DEPOSIT_REVERSAL, EXAMPLE_TRANSFER and EXAMPLE_SLOW by the service rows of
 * db/smg-schema.sql. Keys: 9001 account, 9002 amount, 9003 balance, 9004 and 9005 the other
 * account of a transfer and its balance.
 */
public class CBExampleService {
	/**
	 * Adds the amount to the account; CBException 90002 for an unknown account, 90001 when the
	 * balance would go below 0.
	 */
	public static CBBag deposit(CBBag bag) throws CBException, SQLException {
		String account = bag.get(9001).toString();
		Connection conn = CBDataSource.getConnection();
		PreparedStatement st = null;
		ResultSet rs = null;
		try {
			st = conn.prepareStatement("SELECT BALANCE FROM SMG.SMG_EXAMPLE_ACCOUNT WHERE ACCOUNTNO = ? FOR UPDATE");
			st.setString(1, account);
			rs = st.executeQuery();
			CBBag errorBag = CBBagFactory.createBag().put(9001, account);
			if (!rs.next())
				throw new CBException(90002, errorBag);
			long balance = rs.getLong(1) + bag.get(9002).toSimpleLong();
			if (balance < 0)
				throw new CBException(90001, errorBag);
			CBDataSource.closeStatement(st);
			st = conn.prepareStatement("UPDATE SMG.SMG_EXAMPLE_ACCOUNT SET BALANCE = ? WHERE ACCOUNTNO = ?");
			st.setLong(1, balance);
			st.setString(2, account);
			st.executeUpdate();
			return CBBagFactory.createBag().put(9001, account).put(9003, balance);
		} finally {
			CBDataSource.closeResultSet(rs);
			CBDataSource.closeStatement(st);
			CBDataSource.closeConnection(conn);
		}
	}

	/**
	 * Takes back a deposit, given the bag of the original request.
	 */
	public static CBBag reverseDeposit(CBBag bag) throws CBException, SQLException {
		return deposit(bag.put(9002, -bag.get(9002).toSimpleLong()));
	}

	/**
	 * Moves the amount from account 9001 to account 9004 by calling EXAMPLE_DEPOSIT twice.
	 */
	public static CBBag transfer(CBBag bag) throws CBException {
		long amount = bag.get(9002).toSimpleLong();
		CBBag from = CBCaller.call("EXAMPLE_DEPOSIT",
				CBBagFactory.createBag().put(9001, bag.get(9001).toString()).put(9002, -amount));
		CBBag to = CBCaller.call("EXAMPLE_DEPOSIT",
				CBBagFactory.createBag().put(9001, bag.get(9004).toString()).put(9002, amount));
		return from.put(9004, to.get(9001).toString()).put(9005, to.get(9003).toSimpleLong());
	}

	/**
	 * A deposit that takes two seconds, past its timeout of one second.
	 */
	public static CBBag slow(CBBag bag) throws Exception {
		Thread.sleep(2000);
		return deposit(bag);
	}
}
