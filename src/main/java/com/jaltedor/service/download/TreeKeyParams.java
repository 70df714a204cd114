/*
 * Converts a set of seed and key byte arrays to and from a DER-encoded ASN.1 sequence of seven
 * elements: a version (an integer or an object identifier), node seeds, a single seed, key seeds,
 * a PRF key, a byte array of layer boundary indexes, and one sequence per layer. Values are held
 * internally as bytes and exchanged with callers as short or int arrays through RainbowUtil.
 * getInstance parses an encoded sequence through the private constructor, which rebuilds Bouncy
 * Castle Layer objects. toASN1Primitive writes the same layout back in the same order, so the two
 * must change together.
 */
package com.jaltedor.service.download;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.pqc.crypto.rainbow.Layer;
import org.bouncycastle.pqc.crypto.rainbow.util.RainbowUtil;

public class TreeKeyParams
    extends ASN1Object
{

    /**
     * Only one of version and versionValue is set: the decoder picks one by the type of element 0,
     * and the public constructor sets version to 1.
     */
    private ASN1Integer version;
    private ASN1ObjectIdentifier versionValue;
    private byte[][] nodeSeeds;
    private byte[] seed;
    private byte[][] keySeeds;
    private byte[] prfKey;
    /**
     * Consecutive pairs of index bytes bound each layer, so there is one more index than there are
     * layers.
     */
    private byte[] indexes;
    private Layer[] layers;

    /**
     * Parses the sequence by position. An element of the wrong ASN.1 type fails with a
     * ClassCastException.
     */
    private TreeKeyParams(ASN1Sequence seq)
    {
        if (seq.getObjectAt(0) instanceof ASN1Integer)
        {
            this.version = ASN1Integer.getInstance(seq.getObjectAt(0));
        }
        else
        {
            versionValue = ASN1ObjectIdentifier.getInstance(seq.getObjectAt(0));
        }
        ASN1Sequence nodeSeedSeq = (ASN1Sequence)seq.getObjectAt(1);
        nodeSeeds = new byte[nodeSeedSeq.size()][];
        for (int i = 0; i < nodeSeedSeq.size(); i++)
        {
            nodeSeeds[i] = ((ASN1OctetString)nodeSeedSeq.getObjectAt(i)).getOctets();
        }
        // The single seed, the PRF key and the index bytes are each wrapped in a one-element
        // sequence, and only its element 0 is read.
        ASN1Sequence seedSeq = (ASN1Sequence)seq.getObjectAt(2);
        seed = ((ASN1OctetString)seedSeq.getObjectAt(0)).getOctets();

        ASN1Sequence keySeedSeq = (ASN1Sequence)seq.getObjectAt(3);
        keySeeds = new byte[keySeedSeq.size()][];
        for (int i = 0; i < keySeedSeq.size(); i++)
        {
            keySeeds[i] = ((ASN1OctetString)keySeedSeq.getObjectAt(i)).getOctets();
        }

        ASN1Sequence prkeySeq = (ASN1Sequence)seq.getObjectAt(4);
        prfKey = ((ASN1OctetString)prkeySeq.getObjectAt(0)).getOctets();

        ASN1Sequence indexSeq = (ASN1Sequence)seq.getObjectAt(5);
        indexes = ((ASN1OctetString)indexSeq.getObjectAt(0)).getOctets();

        // Each layer entry is a four-element sequence: a two-level nested sequence of octet
        // strings for seed paths, another for auth paths, a flat sequence for leaf seeds, and a
        // bare octet string for the root seed.
        ASN1Sequence layersSeq = (ASN1Sequence)seq.getObjectAt(6);
        byte[][][][] seedPaths = new byte[layersSeq.size()][][][];
        byte[][][][] authPaths = new byte[layersSeq.size()][][][];
        byte[][][] leafSeeds = new byte[layersSeq.size()][][];
        byte[][] rootSeeds = new byte[layersSeq.size()][];
        for (int i = 0; i < layersSeq.size(); i++)
        {
            ASN1Sequence layerSeq = (ASN1Sequence)layersSeq.getObjectAt(i);
            ASN1Sequence seedPathSeq = (ASN1Sequence)layerSeq.getObjectAt(0);
            seedPaths[i] = new byte[seedPathSeq.size()][][];
            for (int p = 0; p < seedPathSeq.size(); p++)
            {
                ASN1Sequence seedSeq1 = (ASN1Sequence)seedPathSeq.getObjectAt(p);
                seedPaths[i][p] = new byte[seedSeq1.size()][];
                for (int q = 0; q < seedSeq1.size(); q++)
                {
                    seedPaths[i][p][q] = ((ASN1OctetString)seedSeq1.getObjectAt(q)).getOctets();
                }
            }

            ASN1Sequence authPathSeq = (ASN1Sequence)layerSeq.getObjectAt(1);
            authPaths[i] = new byte[authPathSeq.size()][][];
            for (int p = 0; p < authPathSeq.size(); p++)
            {
                ASN1Sequence authSeq1 = (ASN1Sequence)authPathSeq.getObjectAt(p);
                authPaths[i][p] = new byte[authSeq1.size()][];
                for (int q = 0; q < authSeq1.size(); q++)
                {
                    authPaths[i][p][q] = ((ASN1OctetString)authSeq1.getObjectAt(q)).getOctets();
                }
            }

            ASN1Sequence leafSeedSeq = (ASN1Sequence)layerSeq.getObjectAt(2);
            leafSeeds[i] = new byte[leafSeedSeq.size()][];
            for (int p = 0; p < leafSeedSeq.size(); p++)
            {
                leafSeeds[i][p] = ((ASN1OctetString)leafSeedSeq.getObjectAt(p)).getOctets();
            }

            ASN1OctetString rootSeedOctet = (ASN1OctetString)layerSeq.getObjectAt(3);
            rootSeeds[i] = rootSeedOctet.getOctets();
        }
        // each layer is bounded by two consecutive index values
        if (indexes.length < 1 || indexes.length - 1 > layersSeq.size())
        {
            throw new IllegalArgumentException("index count does not match layer count");
        }
        // The check above rejects an empty index array and more index pairs than parsed layer
        // entries, while surplus layer entries are parsed but dropped. For example, 4 index bytes
        // give 3 layers and need at least 3 entries, and a single index byte gives no layers.
        layers = new Layer[indexes.length - 1];
        for (int i = 0; i < layers.length; i++)
        {
            // Layer i takes indexes[i] and indexes[i+1] as its bounds, and the parsed byte arrays
            // are converted to the short arrays that Layer takes.
            layers[i] = new Layer(indexes[i], indexes[i + 1],
                RainbowUtil.convertArray(seedPaths[i]),
                RainbowUtil.convertArray(authPaths[i]),
                RainbowUtil.convertArray(leafSeeds[i]),
                RainbowUtil.convertArray(rootSeeds[i]));
        }
    }

    /**
     * Builds an instance from in-memory values with version 1. Each array is converted to bytes
     * here, but layers is stored as the given array and getLayers returns that same array.
     */
    public TreeKeyParams(short[][] nodeSeeds, short[] seed, short[][] keySeeds, short[] prfKey, int[] indexes, Layer[] layers)
    {
        this.version = new ASN1Integer(1L);
        this.nodeSeeds = RainbowUtil.convertArray(nodeSeeds);
        this.seed = RainbowUtil.convertArray(seed);
        this.keySeeds = RainbowUtil.convertArray(keySeeds);
        this.prfKey = RainbowUtil.convertArray(prfKey);
        // Indexes are held as one byte each, matching the byte bounds the decoder passes to Layer.
        this.indexes = RainbowUtil.convertIntArray(indexes);
        this.layers = layers;
    }

    /**
     * Returns the argument itself when it is already a TreeKeyParams, null for null, and otherwise
     * decodes it as an ASN.1 sequence.
     */
    public static TreeKeyParams getInstance(Object obj)
    {
        if (obj instanceof TreeKeyParams)
        {
            return (TreeKeyParams)obj;
        }
        else if (obj != null)
        {
            return new TreeKeyParams(ASN1Sequence.getInstance(obj));
        }

        return null;
    }


    /**
     * Writes the fields in the exact positions the private constructor reads, so encoding and then
     * calling getInstance restores the same seeds, indexes and layer coefficients.
     */
    @Override
    public ASN1Primitive toASN1Primitive()
    {
        ASN1EncodableVector v = new ASN1EncodableVector();

        // Whichever version form was decoded or set is written back at position 0.
        v.add(version != null ? version : versionValue);

        ASN1EncodableVector nodeSeedVec = new ASN1EncodableVector();
        for (int i = 0; i < nodeSeeds.length; i++)
        {
            nodeSeedVec.add(new DEROctetString(nodeSeeds[i]));
        }
        v.add(new DERSequence(nodeSeedVec));

        ASN1EncodableVector seedVec = new ASN1EncodableVector();
        seedVec.add(new DEROctetString(seed));
        v.add(new DERSequence(seedVec));


        ASN1EncodableVector keySeedSeqVec = new ASN1EncodableVector();
        for (int i = 0; i < keySeeds.length; i++)
        {
            keySeedSeqVec.add(new DEROctetString(keySeeds[i]));
        }
        v.add(new DERSequence(keySeedSeqVec));

        ASN1EncodableVector pkeyVec = new ASN1EncodableVector();
        pkeyVec.add(new DEROctetString(prfKey));
        v.add(new DERSequence(pkeyVec));

        ASN1EncodableVector ivec = new ASN1EncodableVector();
        ivec.add(new DEROctetString(indexes));
        v.add(new DERSequence(ivec));

        // Each layer's alpha and beta coefficients become two-level sequences, gamma becomes a
        // flat sequence and eta a bare octet string, mirroring the layout the decoder reads.
        final ASN1EncodableVector layerVec = new ASN1EncodableVector();
        for (int i = 0; i < layers.length; i++)
        {
            ASN1EncodableVector layerInfoVector = new ASN1EncodableVector();

            byte[][][] seedPaths = RainbowUtil.convertArray(layers[i].getCoeffAlpha());
            ASN1EncodableVector seedLayerPathVec = new ASN1EncodableVector();
            for (int p = 0; p < seedPaths.length; p++)
            {
                ASN1EncodableVector seedPathVec = new ASN1EncodableVector();
                for (int q = 0; q < seedPaths[p].length; q++)
                {
                    seedPathVec.add(new DEROctetString(seedPaths[p][q]));
                }
                seedLayerPathVec.add(new DERSequence(seedPathVec));
            }
            layerInfoVector.add(new DERSequence(seedLayerPathVec));


            byte[][][] authPaths = RainbowUtil.convertArray(layers[i].getCoeffBeta());
            ASN1EncodableVector authLayerPathVec = new ASN1EncodableVector();
            for (int p = 0; p < authPaths.length; p++)
            {
                ASN1EncodableVector authPathVec = new ASN1EncodableVector();
                for (int q = 0; q < authPaths[p].length; q++)
                {
                    authPathVec.add(new DEROctetString(authPaths[p][q]));
                }
                authLayerPathVec.add(new DERSequence(authPathVec));
            }
            layerInfoVector.add(new DERSequence(authLayerPathVec));


            byte[][] leafSeeds = RainbowUtil.convertArray(layers[i].getCoeffGamma());
            ASN1EncodableVector leafSeedVec = new ASN1EncodableVector();
            for (int p = 0; p < leafSeeds.length; p++)
            {
                leafSeedVec.add(new DEROctetString(leafSeeds[p]));
            }
            layerInfoVector.add(new DERSequence(leafSeedVec));


            // Eta goes in without a wrapping sequence, unlike the seed, PRF key and index fields
            // above.
            layerInfoVector.add(new DEROctetString(RainbowUtil.convertArray(layers[i].getCoeffEta())));

            layerVec.add(new DERSequence(layerInfoVector));
        }

        v.add(new DERSequence(layerVec));

        return new DERSequence(v);
    }


    /**
     * The getters convert the stored bytes back to short values through RainbowUtil on each call.
     */
    public short[] getSeed()
    {
        return RainbowUtil.convertArray(seed);
    }

    public short[] getPrfKey()
    {
        return RainbowUtil.convertArray(prfKey);
    }

    public short[][] getNodeSeeds()
    {
        return RainbowUtil.convertArray(nodeSeeds);
    }

    public short[][] getKeySeeds()
    {
        return RainbowUtil.convertArray(keySeeds);
    }

    public Layer[] getLayers()
    {
        return layers;
    }

    /**
     * Returns one int per stored index byte, the reverse of the byte storage used for layer
     * bounds.
     */
    public int[] getIndexes()
    {
        return RainbowUtil.convertArraytoInt(indexes);
    }
}
