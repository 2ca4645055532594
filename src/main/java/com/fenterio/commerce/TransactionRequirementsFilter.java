package com.fenterio.commerce;

import java.util.EnumSet;

/**
 * Wraps a requirements object and can force the tax, gratuity or discount requirement to report
 * false. Blocking never turns false into true, and partial-approval queries always pass through.
 */
class TransactionRequirementsFilter implements ECLTransactionRequirementsInterface
{
	private enum BlockFlag
	{
		BlockTaxRequired,
		BlockGratuityRequired,
		BlockDiscountRequired
	}

	private ECLTransactionRequirementsInterface wrapped;
	private EnumSet<BlockFlag> blockFlags;

	TransactionRequirementsFilter(final ECLTransactionRequirementsInterface wrapped)
	{
		this.wrapped = wrapped;
		// Nothing is blocked at first, so every answer comes from the wrapped object until a
		// setter is called.
		this.blockFlags = EnumSet.noneOf(BlockFlag.class);
	}

	/**
	 * true adds the flag and false removes it. Repeated calls with the same value leave the set
	 * unchanged.
	 */
	private void setBlockFlag(boolean value, BlockFlag flag)
	{
		if (value)
		{
			blockFlags.add(flag);
		}
		else
		{
			blockFlags.remove(flag);
		}
	}

	private boolean isTaxBlocked()
	{
		return blockFlags.contains(BlockFlag.BlockTaxRequired);
	}

	public void setTaxBlocked(boolean value)
	{
		setBlockFlag(value, BlockFlag.BlockTaxRequired);
	}

	private boolean isGratuityBlocked()
	{
		return blockFlags.contains(BlockFlag.BlockGratuityRequired);
	}

	public void setGratuityBlocked(boolean value)
	{
		setBlockFlag(value, BlockFlag.BlockGratuityRequired);
	}

	private boolean isDiscountBlocked()
	{
		return blockFlags.contains(BlockFlag.BlockDiscountRequired);
	}

	public void setDiscountBlocked(boolean value)
	{
		setBlockFlag(value, BlockFlag.BlockDiscountRequired);
	}

	/**
	 * Determines if tax is required for the transaction.
	 *
	 * @return true if tax is required; false otherwise.
	 */
	@Override
	public boolean isTaxRequired()
	{
		if (isTaxBlocked())
		{
			return false;
		}
		return wrapped.isTaxRequired();
	}

	/**
	 * Determines if the gratuity is required for the transaction.
	 *
	 * @return true if gratuity is required; false otherwise.
	 */
	@Override
	public boolean isGratuityRequired()
	{
		if (isGratuityBlocked())
		{
			return false;
		}
		return wrapped.isGratuityRequired();
	}

	/**
	 * Determines if the discount is required for the transaction.
	 *
	 * @return true if discount is required; false otherwise.
	 */
	@Override
	public boolean isDiscountRequired()
	{
		if (isDiscountBlocked())
		{
			return false;
		}
		return wrapped.isDiscountRequired();
	}

	@Override
	public boolean requiresSpecifyingIsPartialApprovalAllowed()
	{
		return wrapped.requiresSpecifyingIsPartialApprovalAllowed();
	}
}
