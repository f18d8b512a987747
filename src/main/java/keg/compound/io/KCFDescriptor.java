/*
 * Turns a Molecule or a Reaction into KCF text lines, appended one by one to a caller-supplied
 * Vector. describe picks one of two overloaded describeMolecule writers by runtime type. Each
 * writer emits an ENTRY line, an ATOM count line followed by one line per atom, a BOND count line
 * followed by one line per bond, three lines per bracket, and a closing "///" line. Columns are
 * aligned by packWhiteSpace, which pads the line being built up to a fixed column. A Reaction is
 * written as a single entry whose atoms and bonds are numbered across all of its Molecule members.
 */
package keg.compound.io;

import java.util.Vector;

import keg.common.exception.UnmatchedChemConteiner;
import keg.common.util.DEBTutil;
import keg.compound.ChemConteiner;
import keg.compound.Molecule;
import keg.compound.Reaction;

public class KCFDescriptor implements ChemObjectDescriptor {
	/**
	 * Destination for the generated lines; lines are only appended, so several describe calls on
	 * one descriptor pile up entries one after another.
	 */
	Vector out;

	public KCFDescriptor( Vector out ) {
		this.out = out;
	}

	public void describe( ChemConteiner conteiner )
			throws UnmatchedChemConteiner {
		// Anything other than a Molecule or Reaction is rejected before any line is written.
		if ( conteiner instanceof Molecule ) describeMolecule( (Molecule) conteiner );
		else if ( conteiner instanceof Reaction ) describeMolecule( (Reaction) conteiner );
		else throw new UnmatchedChemConteiner( "KCFfile is supported Reaction or Molecule." );
	}

	/**
	 * Only members that are Molecule instances contribute atoms and bonds, and their numbering
	 * runs on from one molecule to the next.
	 */
	private void describeMolecule( Reaction reaction ) {
		String cnumber = "";
		// packWhiteSpace pads to length-1 characters, so a value appended after padding to 13
		// starts in column 13 and one after padding to 31 starts in column 31; e.g. "ENTRY" gets 7
		// spaces to reach 12 characters.
		int firstTerm = 13;
		int secondTerm = 31;
		StringBuffer msg = null;

		// Entry Line
		msg = new StringBuffer();
		msg.append( "ENTRY" );
		packWhiteSpace( msg, firstTerm );
		msg.append( cnumber );
		packWhiteSpace( msg, secondTerm );
		msg.append( "Compound" );

		out.addElement( msg.toString() );

		// Name Line
		String name = "";
		if ( name != null && name.length() != 0 ) {
			msg = new StringBuffer();
			msg.append( "NAME" );

			out.addElement( msg.toString() );
		}

		// Formula Line
		String formula = "";
		if ( formula != null && formula.length() != 0 ) {
			msg = new StringBuffer();
			msg.append( "FORMULA" );
			out.addElement( msg.toString() );
		}

		// Reaction Line
		String reactionString = "";
		if ( reactionString != null && reactionString.length() != 0 ) {
			msg = new StringBuffer();
			msg.append( "REACTION" );
			out.addElement( msg.toString() );
		}

		// Pathway Line
		String pathway = "";
		if ( pathway != null && pathway.length() != 0 ) {
			msg = new StringBuffer();
			msg.append( "PATHWAY" );
			out.addElement( msg.toString() );
		}

		// Enzyme Line
		String enzyme = "";
		if ( enzyme != null && enzyme.length() != 0 ) {
			msg = new StringBuffer();
			msg.append( "ENZYME" );
			out.addElement( msg.toString() );
		}

		// Atom Block
		int numberOfAtom = 0;
		int numberOfBond = 0;
		// Totals are summed first because the ATOM and BOND header lines carry the counts before
		// any atom or bond line.
		for ( int i = 0; i < reaction.objectNum(); i++ ) {
			if ( reaction.getObject( i ) instanceof Molecule ) {
				numberOfAtom += ( (Molecule) reaction.getObject( i ) ).getAtomNum();
				numberOfBond += ( (Molecule) reaction.getObject( i ) ).getBondNum();
			}
		}

		msg = new StringBuffer();
		msg.append( "ATOM" );
		packWhiteSpace( msg, firstTerm );
		msg.append( numberOfAtom );
		out.addElement( msg.toString() );
		
		// Atom sequence numbers continue across molecules: with members of 3 and 4 atoms, the
		// first gets 1-3 and the second 4-7.
		int atomSeq = 1;
		for( int j = 0; j < reaction.objectNum(); j++ ){
			if ( reaction.getObject( j ) instanceof Molecule ) {
				Molecule mol = (Molecule) reaction.getObject( j );
				for ( int i = 1; i <= mol.getAtomNum(); i++ ) {
	
					msg = new StringBuffer();
					packWhiteSpace( msg, firstTerm );
					msg.append( DEBTutil.printf( atomSeq++, "-3" ) );
					msg.append( " " );
					msg.append( mol.getAtom( i ).toKCFString() );
					out.addElement( msg.toString() );
				}
			}
		}

		// Bond Block
		msg = new StringBuffer();
		msg.append( "BOND" );
		packWhiteSpace( msg, firstTerm );
		msg.append( numberOfBond );
		out.addElement( msg.toString() );
		
		int bondSeq = 1;
		// Offset given to each bond so it matches the reaction-wide atom numbers; it grows by a
		// molecule's atom count only after that molecule's bonds are written, so in the
		// 3-and-4-atom example the second molecule's bonds get offset 3.
		int shiftValueForAtom = 0;
		for( int j = 0; j < reaction.objectNum(); j++ ){
			if ( reaction.getObject( j ) instanceof Molecule ) {
				Molecule mol = (Molecule) reaction.getObject( j );
				
				for ( int i = 1; i <= mol.getBondNum(); i++ ) {
	
					msg = new StringBuffer();
					packWhiteSpace( msg, firstTerm );
					msg.append( DEBTutil.printf( bondSeq++, "-3" ) );
					msg.append( " " );
					msg.append( mol.getBond( i ).toKCFString( shiftValueForAtom ) );
					out.addElement( msg.toString() );
				}
				shiftValueForAtom += mol.getAtomNum();
			}
		}

		// Bracket Block
		int seqNumber = 1;
		boolean mode_undo = false;
		int scale = 1;
		// Reaction brackets are indexed from 0, unlike the 1-based molecule brackets; each yields
		// exactly three lines, numbered from 1.
		for ( int j = 0; j < reaction.bracketNum(); j++ ) {

			String[] strs = reaction.getBracket( j ).toKCFStrings( seqNumber++,
					mode_undo, scale );
			out.addElement( strs[ 0 ] );
			out.addElement( strs[ 1 ] );
			out.addElement( strs[ 2 ] );
		}

		// KCFInterpreter splits multi-entry input on lines starting with "///".
		out.addElement( "///" );
	}

	private void describeMolecule( Molecule mol ) {
		String cnumber = "";
		int firstTerm = 13;
		int secondTerm = 31;
		StringBuffer msg = null;

		// Entry Line
		msg = new StringBuffer();
		msg.append( "ENTRY" );
		packWhiteSpace( msg, firstTerm );
		msg.append( cnumber );
		packWhiteSpace( msg, secondTerm );
		msg.append( "Compound" );

		out.addElement( msg.toString() );

		// Name Line
		String name = "";
		if ( name != null && name.length() != 0 ) {
			msg = new StringBuffer();
			msg.append( "NAME" );

			out.addElement( msg.toString() );
		}

		// Formula Line
		String formula = "";
		if ( formula != null && formula.length() != 0 ) {
			msg = new StringBuffer();
			msg.append( "FORMULA" );
			out.addElement( msg.toString() );
		}

		// Reaction Line
		String reaction = "";
		if ( reaction != null && reaction.length() != 0 ) {
			msg = new StringBuffer();
			msg.append( "REACTION" );
			out.addElement( msg.toString() );
		}

		// Pathway Line
		String pathway = "";
		if ( pathway != null && pathway.length() != 0 ) {
			msg = new StringBuffer();
			msg.append( "PATHWAY" );
			out.addElement( msg.toString() );
		}

		// Enzyme Line
		String enzyme = "";
		if ( enzyme != null && enzyme.length() != 0 ) {
			msg = new StringBuffer();
			msg.append( "ENZYME" );
			out.addElement( msg.toString() );
		}

		// Atom Block
		msg = new StringBuffer();
		msg.append( "ATOM" );
		packWhiteSpace( msg, firstTerm );
		msg.append( mol.getAtomNum() );
		out.addElement( msg.toString() );

		// Atoms and bonds are fetched with 1-based indices up to their counts inclusive.
		for ( int i = 1; i <= mol.getAtomNum(); i++ ) {

			msg = new StringBuffer();
			packWhiteSpace( msg, firstTerm );
			msg.append( DEBTutil.printf( i, "-3" ) );
			msg.append( " " );
			msg.append( mol.getAtom( i ).toKCFString() );
			out.addElement( msg.toString() );
		}

		// Bond Block
		msg = new StringBuffer();
		msg.append( "BOND" );
		packWhiteSpace( msg, firstTerm );
		msg.append( mol.getBondNum() );
		out.addElement( msg.toString() );

		for ( int i = 1; i <= mol.getBondNum(); i++ ) {

			msg = new StringBuffer();
			packWhiteSpace( msg, firstTerm );
			msg.append( DEBTutil.printf( i, "-3" ) );
			msg.append( " " );
			// No offset is passed here, so bonds refer to the molecule's own atom numbers.
			msg.append( mol.getBond( i ).toKCFString() );
			out.addElement( msg.toString() );
		}

		// Bracket Block
		int seqNumber = 1;
		boolean mode_undo = false;
		int scale = 1;
		for ( int i = 1; i <= mol.getBracketNum(); i++ ) {

			msg = new StringBuffer();

			String[] strs = mol.getBracket( i ).toKCFStrings( seqNumber++,
					mode_undo, scale );
			out.addElement( strs[ 0 ] );
			out.addElement( strs[ 1 ] );
			out.addElement( strs[ 2 ] );
		}

		out.addElement( "///" );
	}

	/**
	 * A buffer already length-1 characters or longer is left as is, so an overlong value pushes
	 * later columns right instead of being cut.
	 */
	private void packWhiteSpace( StringBuffer msg, int length ) {

		for ( int i = msg.length(); i < length - 1; i++ ) {
			msg.append( " " );
		}
	}
}
