/*
 * Wraps a parser content assist entry with the source offset and filter text it was proposed for.
 * All descriptive queries pass straight through to the wrapped entry. The icon is chosen from the
 * plugin's image registry by the entry's kind and kept in a field. equals and hashCode then
 * compare that field along with the offset and the wrapped entry.
 */
package com.zallador.naturalone.natural.common.parser.internal;

import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.parser.internal.IContentAssist;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

/**
 * Represents a content assist proposal.
 */
public class NaturalProposal implements INaturalProposal
{
	private final int offset;
	private final String filter;
	private final IContentAssist proposal;

	private Image image;
	/**
	 * Read once when the class is first loaded, and shared by every proposal.
	 */
	private static ImageRegistry imageRregistry = NaturalCommonPlugin.getDefault().getImageRegistry();

	public NaturalProposal(IContentAssist proposal, int offset, String filter)
	{
		this.proposal = proposal;
		this.offset = offset;
		this.filter = filter;
	}

	@Override
	public String getDescription()
	{
		return proposal.getDescription();
	}

	@Override
	public String getInsertion()
	{
		return proposal.getInsertion();
	}

	@Override
	public String getTemplateName()
	{
		return proposal.getTemplateName();
	}

	@Override
	public boolean isKeyword()
	{
		return proposal.isKeyword();
	}

	@Override
	public boolean isStatementIntroducingKeyword()
	{
		return proposal.isStatementIntroducingKeyword();
	}

	@Override
	public boolean isSystemFunction()
	{
		return proposal.isSystemFunction();
	}

	@Override
	public boolean isSystemVariable()
	{
		return proposal.isSystemVariable();
	}

	@Override
	public boolean isVariable()
	{
		return proposal.isVariable();
	}

	@Override
	public boolean isLabel()
	{
		return proposal.isLabel();
	}

	@Override
	public Image getImage()
	{
		// Order matters: an entry that is both a statement-introducing keyword and a keyword gets
		// CA_STMNT. When none of the three kinds applies, the field keeps whatever it held before,
		// which is null for a new proposal.
		if (isStatementIntroducingKeyword())
		{
			image = imageRregistry.get("CA_STMNT");
		}
		else if (isKeyword())
		{
			image = imageRregistry.get("CA_KEY");
		}
		else if (isVariable())
		{
			image = imageRregistry.get("CA_LOCAL");
		}

		return image;
	}

	@Override
	public int getOffset()
	{
		return offset;
	}

	@Override
	public String getFilter()
	{
		return filter;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// The image field is filled only by getImage, so a proposal's hash and equality can differ
		// before and after that call. The filter takes no part in either.
		result = prime * result + ((image == null) ? 0 : image.hashCode());
		result = prime * result + offset;
		result = prime * result + ((proposal == null) ? 0 : proposal.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		NaturalProposal other = (NaturalProposal) obj;
		if (image == null)
		{
			if (other.image != null)
				return false;
		}
		else if (!image.equals(other.image))
			return false;
		if (offset != other.offset)
			return false;
		if (proposal == null)
		{
			if (other.proposal != null)
				return false;
		}
		else if (!proposal.equals(other.proposal))
			return false;
		return true;
	}

	@Override
	public String toString()
	{
		// Keeps Object's form, the class name followed by the hex value of the overridden
		// hashCode(), rather than describing the proposal.
		return super.toString();
	}
}
