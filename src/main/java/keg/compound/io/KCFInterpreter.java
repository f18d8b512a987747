/*
 * Parses KCF text lines back into chemical objects. interpret reads the whole input as one
 * Molecule, or for a Reaction lets interpretMolecules cut the input at "///" lines and parse each
 * piece with a nested KCFInterpreter that shares one result Vector. interpretMolecule runs a
 * line-by-line state machine switched by ATOM, BOND and BRACKET header lines, using toker to split
 * each line on spaces. Brackets are not stored in the Molecule; they go to the optional output
 * Vector, which is how a nested parse hands them back to the reaction being built.
 */
package keg.compound.io;

import java.util.Vector;

import keg.common.exception.IllegalFormatException;
import keg.common.exception.UnmatchedChemConteiner;
import keg.common.tools.VectorTool;
import keg.compound.Atom;
import keg.compound.Bond;
import keg.compound.Bracket;
import keg.compound.ChemConteiner;
import keg.compound.Molecule;
import keg.compound.Reaction;

public class KCFInterpreter implements ChemObjectInterpreter {
	Vector input;
	/**
	 * Receives Bracket objects during parsing; stays null with the one-argument constructor, in
	 * which case bracket lines are read but dropped.
	 */
	Vector output = null;

	private static final int STATE_NODEFINE = 0;
	private static final int STATE_ATOM     = 1;
	private static final int STATE_BOND     = 2;
	private static final int STATE_BRACKET  = 3;

	public KCFInterpreter(Vector input) {
		this.input = input;
	}

	public KCFInterpreter(Vector input, Vector output) {
		this.input  = input;
		this.output = output;
	}

	public ChemConteiner interpret( ChemConteiner conteiner )
		throws UnmatchedChemConteiner, IllegalFormatException{
		if ( conteiner instanceof Molecule ) {
			// The passed Molecule is not filled; a new one parsed from the input is returned.
			return interpretMolecule();
		} else if ( conteiner instanceof Reaction ) {
			// Holds, in input order, each chunk's brackets followed by its Molecule, because a
			// nested parse appends brackets before its molecule is added.
			Vector btemp = interpretMolecules();
			
			if( btemp.size() == 0 ){
				throw new IllegalFormatException( "No Molecule element exists" );
			}
			
			for( int i = 0; i < btemp.size(); i++ ){
				// Brackets are created without a reaction, so they are linked to this one here
				// before being added; molecules are added with a second argument of 0.
				if( btemp.elementAt( i )instanceof Molecule ){
					( (Reaction)conteiner ).addObject( (Molecule)btemp.elementAt( i ),
															0 );
				} else if( btemp.elementAt( i )instanceof Bracket ){
					( (Bracket)btemp.elementAt( i ) ).setReaction( ( (Reaction)conteiner ) );
					( (Reaction)conteiner ).addBracket( (Bracket)btemp.elementAt( i ) );
				}
			}
			
			return conteiner;
		}
		throw new UnmatchedChemConteiner( "KCFfile is supported only Molecule." );
	}

	private Vector interpretMolecules() throws IllegalFormatException{
		int start = 0,end = input.size()-1;
		Vector stack = new Vector();
		
		for( int i=0; i < input.size(); i++ ){
			if( ((String)input.elementAt( i )).startsWith("///") ){
				end = i-1;
				// A chunk is parsed only when end-start exceeds 2; e.g. "///" at index 10 with
				// start 0 gives end 9, which is parsed, and start moves to 11. Shorter chunks are
				// skipped silently.
				if( end-start > 2 ){
					ChemObjectInterpreter interp = 
						new KCFInterpreter( VectorTool.partial( input, start, end ),
											stack );
					try {
						stack.addElement( interp.interpret( new Molecule() ) );
					} catch ( UnmatchedChemConteiner e ) {
						e.printStackTrace();
					} catch ( IllegalFormatException ife ){
						throw ife;
					}
				}
				start = i+1;
				end   = input.size()-1;
			}
		}
		// Handles text after the last "///" with a lower threshold; input ending in "///" leaves
		// start at size and end at size-1, so nothing more is parsed, while input with no "///" is
		// parsed whole here.
		if( end-start > 1 ){
			ChemObjectInterpreter interp = 
				new KCFInterpreter( VectorTool.partial( input, start, end ), 
									stack );
			try {
				stack.addElement( interp.interpret( new Molecule() ) );
			} catch ( UnmatchedChemConteiner e ) {
				e.printStackTrace();
			} catch ( IllegalFormatException ife ){
				throw ife;
			}
		}
		return stack;
	}

	private Molecule interpretMolecule() throws IllegalFormatException{
		String either_str = (new String( "Either" )).toUpperCase();
		String up_str = (new String( "Up" )).toUpperCase();
		String down_str = (new String( "Down" )).toUpperCase();

		String chargePositiveEndMark = "+";
		String chargeNegativeEndMark = "-";

		Molecule mol = new Molecule();
		// Starting in STATE_NODEFINE skips ENTRY and any other lines before the ATOM header.
		int state    = STATE_NODEFINE;
		
		mol.setTitle( "" );
		
		String wstr = "";
		
		try{
			for( int i = 0; i < input.size(); i++ ){
				// Indented lines give an empty first token, so fields start at index 1: "    1
				// C1a C  23.47 -12.53" yields "", "1", "C1a", "C", "23.47", "-12.53".
				String[] toker = toker( (String)input.elementAt( i ) );
				String line = (i+1)+": "+(String)input.elementAt( i );
				
				wstr = (String)input.elementAt( i );
				
				// ATOM and BOND header lines only switch the block state
				if ( wstr.startsWith( "ATOM" ) ) {
					state = STATE_ATOM;
					continue;
				} else if ( wstr.startsWith( "BOND" ) ) {
					state = STATE_BOND;
					continue;
				} else if ( wstr.startsWith( "BRACKET" ) ) {
					// The BRACKET line does not skip ahead, so it is itself the first of the three
					// lines consumed below.
					state = STATE_BRACKET;
				} else if ( wstr.startsWith( "///" ) ) {
					// end of entry: following lines are ignored
					state = 4;
				}
				
				switch( state ){
				case STATE_NODEFINE:
					continue;
	
				case STATE_BRACKET:
					// A bracket needs this line and the next two; i+=2 skips the extra two, and
					// the state stays BRACKET so the next line starts another triple.
					if( i+2 < input.size() ){
						if( output != null ){
							output.addElement( new Bracket(
									null,
									wstr,
									(String)input.elementAt( i+1 ),
									(String)input.elementAt( i+2 )
								) );
						}
					} else {
						throw new IllegalFormatException( "Format error in BRACKET Block!." );
					}
					i+=2;
					break;
					
				case STATE_ATOM:
					try {
						Atom atom = new Atom();
						
						atom.setMol( mol );
						
						// Coordinates are floored to one decimal, toward negative infinity: 23.47
						// becomes 23.4 but -12.53 becomes -12.6.
						atom.x          =
							Math.floor( 10*Double.parseDouble( toker[ 4 ] ) )/10; // x coordinate
						atom.y          =
							Math.floor( 10*Double.parseDouble( toker[ 5 ] ) )/10; // y coordinate
						atom.setKEGGAtomName( toker[ 2 ] );  // atom symbol
						atom.setLabel( toker[ 3 ] );  // atom label
		
						if ( toker.length > 5 ) {
							// A token ending in + or - sets the charge: "2+" gives 2, "+" alone
							// gives 1, "3-" gives -3; if several appear the last wins.
							for ( int j = 6; j < toker.length; j++ ) {
								String token = toker[ j ];
								if ( token.startsWith( "#" ) ) {
									token = toker[ j ].substring( 1 ).toUpperCase();
								}
								if ( token.endsWith( chargePositiveEndMark ) ||
									 token.endsWith( chargeNegativeEndMark ) ) {
									int value = 1;
									if ( token.length() > 1 ) {
										value = Integer.parseInt( token.substring( 0,
												token.length() - 1 ) );
									}
									if ( token.endsWith( chargeNegativeEndMark ) ) {
										value *= -1;
									}
									atom.setCharge( value );
								}
							}
						}
						mol.addAtom( atom );
					} catch( NumberFormatException noe ){
						System.out.println( line );
						throw new IllegalFormatException( "Format error in ATOM Block.");
					}
					break;
	
				case STATE_BOND:
					try {
						// Endpoints are looked up among atoms already added, so the ATOM block
						// must come before the BOND block.
						Atom atom1       = mol.getAtom( Integer.parseInt( toker[ 2 ] ) );
						Atom atom2       = mol.getAtom( Integer.parseInt( toker[ 3 ] ) );
						
						if( atom1.equals( atom2 ) ){
							System.err.println( line );
							throw new IllegalFormatException( "Format error in Bond Block.");
						}
						
						Bond bond = new Bond();
						bond.setMol( mol );
						bond.setAtom1( atom1 );
						bond.setAtom2( atom2 );
						bond.setOrder( Integer.parseInt( toker[ 4 ] ) );
	
						if ( toker.length > 5 ) {
							// Only "#"-prefixed tokens are upper-cased, so "#Up" and "UP" both
							// give stereo 1 but "Up" is ignored; "#Down" gives 6 and "#Either" 4.
							for ( int j = 5; j < toker.length; j++ ) {
								String str = toker[ j ];
								if ( str.startsWith( "#" ) ) {
									str = toker[ j ].substring( 1 ).toUpperCase();
								}
								if ( str.equals( either_str ) ) {
									bond.setStereo( 4 );
								} else if ( str.equals( up_str ) ) {
									bond.setStereo( 1 );
								} else if ( str.equals( down_str ) ) {
									bond.setStereo( 6 );
								}
							}
						}
	
						// Both atoms and the molecule record the bond.
						atom1.makeBond( bond );
						atom2.makeBond( bond );
						mol.addBond( bond );
	
					} catch( NumberFormatException noe ){
						System.err.println( line );
						throw new IllegalFormatException( "Format error in Bond Block.");
					}
					break;
				}
			}
		}catch( IllegalFormatException ife ){
			System.out.println( wstr );
			System.out.println( ife );
			
			mol = null;
			throw ife;
		}catch( Exception e ){
			System.out.println( wstr );
			System.out.println( e );
			mol = null;
			throw new IllegalFormatException( "Format error: " + e );
		}

		mol.doFixedLength();
		
		return mol;
	}

	/**
	 * A run of spaces counts as one separator. Because the previous character starts as non-space,
	 * a leading space yields an empty first token; trailing spaces add none, an empty string
	 * yields one empty token, and tabs do not separate.
	 */
	private static String[] toker( String s ) {
		Vector v = new Vector();
		char c, pc = 'a';
		StringBuffer sb = new StringBuffer();

		for ( int i = 0; i < s.length(); i++ ) {
			c = s.charAt( i );
			if ( c == ' ' ) {
				if ( pc != ' ' ) {
					v.addElement( sb.toString() );
					sb = new StringBuffer();
				}
			} else {
				sb.append( c );
			}
			pc = c;
		}
		if ( pc != ' ' ) {
			v.addElement( sb.toString() );
		}

		return (String[]) v.toArray( new String[ 0 ] );
	}
}
